package DalmeRa;

import java.io.InputStream;

/**
 * Sends SMTP mail. Exposes the settings of the underlying SMTP engine as
 * properties and forwards engine notifications to an optional listener.
 */

public class SmtpClient implements ConfigurableObject
{
    // **************************************************************************
    // ** Properties
    // **************************************************************************

    private SmtpEngine engine = null;

    private MailEventListener listener = null;

    // **************************************************************************
    // ** Constructors
    // **************************************************************************

    /**
     * Creates a new instance of SmtpClient.
     */
    public SmtpClient()
    {
        this(null);
    }

    /**
     * Creates a new instance of SmtpClient.
     *
     * @param listener event listener
     */
    public SmtpClient(MailEventListener listener)
    {
        // The listener may stay null. Every notify method checks for null and drops the event when
        // no listener is set.
        this.listener = listener;

        try
        {
            // The client passes itself for both engine parameters.
            this.engine = new SmtpEngine(this,this);

            // Q stays true only while the default values below are applied. It is lowered again
            // afterwards, whether or not setup threw.
            this.engine.Q = true;

            // Each setter below calls the same engine method as the matching public setter, so
            // these lines define the defaults. For example, b(int) is setAuthType and y is
            // setUserName.
            this.engine.K(false);

            // *** Initialize property values ***

            this.engine.b(AUTH_USER_PASSWORD);
            // User name, password and host all start empty, so a host must be set before
            // connecting.
            this.engine.y("");
            this.engine.x("");
            this.engine.H("");

            // The From, Reply-To, header, organization, In-Reply-To, message key, time zone and
            // References values start empty. Priority, importance and sensitivity start at their
            // UNSPECIFIED code, which is 0.
            this.engine.v("");
            this.engine.p(PRIORITY_UNSPECIFIED);
            this.engine.u("");
            this.engine.h("");
            this.engine.n(IMPORTANCE_UNSPECIFIED);
            this.engine.J("");
            this.engine.A("");
            this.engine.z("");
            this.engine.w("");
            this.engine.o(SENSITIVITY_UNSPECIFIED);
            this.engine.C("");

            // i_ is the same call setPort uses; the initial port is the standard SMTP port 25.
            this.engine.i_(25);
        }
        catch (SmtpException x) { }

        // The SmtpException from setup is swallowed above, so the constructor never reports it.
        // Defaults after the failing call are simply not applied.
        this.engine.Q = false;
    }

    // **************************************************************************
    // ** Event listener support
    // **************************************************************************

    /**
     * Sets a listener to get event status information.
     *
     * @param listener event listener
     */
    public void setListener(MailEventListener listener)
    {
        this.listener = listener;
    }

    // **************************************************************************
    // ** Property get methods
    // **************************************************************************

    /**
     * Returns whether authentication on the server is required.
     *
     * @return a <code>boolean</code> value identifying whether authentication is required
     */
    public boolean isAuthRequired()
    {
        return (this.engine.U());
    }

    /**
     * Sets whether authentication on the server is required.
     *
     * @param value indicates if authentication is required
     */
    public void setAuthRequired(boolean value)
    {
        try
        {
            // Every wrapper here turns SmtpException into MailRuntimeException. These methods
            // declare no checked exceptions, so that type must be unchecked.
            this.engine.g(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the authentication type.
     *
     * @return a <code>int</code> value
     */
    public int getAuthType()
    {
        return this.engine.bW();
    }

    /**
     * Returns the name of the authentication type.
     *
     * @see #getAuthType
     *
     * @return a <code>String</code> value
     */
    public String getAuthTypeName()
    {
        try
        {
            int value = getAuthType();

            // Only the five AUTH_ codes have names. Codes 3 to 5, or any other value from the
            // engine, throw MailRuntimeException instead of returning a name.
            switch (value)
            {
                case AUTH_USER_PASSWORD:
                    return "USER_PASSWORD";

                case AUTH_CRAMMD5:
                    return "CRAMMD5";

                case AUTH_NTLM:
                    return "NTLM";

                case AUTH_KERBEROS:
                    return "KERBEROS";

                case AUTH_XOAUTH2:
                    return "XOAUTH2";

                default:
                    throw new SmtpException("The Enum value '"+value+"' is invalid.");
            }
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the authentication type.
     *
     * @param value A <code>int</code> value
     */
    public void setAuthType(int value)
    {
        try
        {
            this.engine.b(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the authentication type by its name.
     *
     * @see #setAuthType
     *
     * @param value A <code>String</code> value
     */
    public void setAuthTypeName(String value)
    {
        try
        {
            // Names are matched case-insensitively and mirror getAuthTypeName. Null or an unknown
            // name throws MailRuntimeException, and the current type is left unchanged.
            if (value == null)
                throw new SmtpException("The Enum string value can't be null.");
            else if (value.equalsIgnoreCase("USER_PASSWORD"))
                setAuthType(AUTH_USER_PASSWORD);
            else if (value.equalsIgnoreCase("CRAMMD5"))
                setAuthType(AUTH_CRAMMD5);
            else if (value.equalsIgnoreCase("NTLM"))
                setAuthType(AUTH_NTLM);
            else if (value.equalsIgnoreCase("KERBEROS"))
                setAuthType(AUTH_KERBEROS);
            else if (value.equalsIgnoreCase("XOAUTH2"))
                setAuthType(AUTH_XOAUTH2);
            else
                throw new SmtpException("The Enum string value '"+value+"' is invalid.");
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the user name.
     *
     * @return a <code>String</code> value
     */
    public String getUserName()
    {
        return this.engine.J();
    }

    /**
     * Sets the user name.
     *
     * @param value A <code>String</code> value
     */
    public void setUserName(String value)
    {
        try
        {
            this.engine.y(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the password associated with the user.
     *
     * @return a <code>String</code> value
     */
    public String getPassword()
    {
        return this.engine.I();
    }

    /**
     * Sets the password associated with the user.
     *
     * @param value A <code>String</code> value
     */
    public void setPassword(String value)
    {
        try
        {
            this.engine.x(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the domain name part of the account.
     *
     * @param value A <code>String</code> value
     */
    public void setDomain(String value)
    {
        try
        {
            this.engine.G(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns whether an SSL connection is used.
     *
     * @return a <code>boolean</code> value
     */
    public boolean isSslEnabled()
    {
        return this.engine.bi();
    }

    /**
     * Sets whether an SSL connection is used.
     *
     * @param value indicates if SSL connection is required
     */
    public void setSslEnabled(boolean value)
    {
        try
        {
            this.engine.d_(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the SMTP server host.
     *
     * @return a <code>String</code> value
     */
    public String getHost()
    {
        return this.engine.X();
    }

    /**
     * Sets the SMTP server host.
     *
     * @param value A <code>String</code> value
     */
    public void setHost(String value)
    {
        try
        {
            this.engine.H(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sends the message constructed from the current property values.
     */
    public void send()
    {
        try
        {
            // Each call hands the engine a new, empty OutgoingMessage. The message content comes
            // from the properties set on this client.
            this.engine.a(new OutgoingMessage());
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the type of proxy server that is used.
     *
     * @return a <code>int</code> value
     */
    public int getProxyType()
    {
        // The proxy type codes are plain literals: 0 NONE, 1 TUNNEL, 2 SOCKS4 and 3 SOCKS5.
        // getProxyTypeName and setProxyTypeName must be kept in step with them.
        return this.engine.bb().h();
    }

    /**
     * Returns the name of the proxy type.
     *
     * @return a <code>String</code> value
     */
    public String getProxyTypeName()
    {
        try
        {
            int value = getProxyType();

            switch (value)
            {
                case 0:
                    return "NONE";

                case 1:
                    return "TUNNEL";

                case 2:
                    return "SOCKS4";

                case 3:
                    return "SOCKS5";

                default:
                    throw new SmtpException("The Enum value '"+value+"' is invalid.");
            }
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the type of proxy server that is used.
     *
     * @param value a <code>int</code> value
     */
    public void setProxyType(int value)
    {
        try
        {
            // bb().b has an int overload for the proxy type and a String overload for the proxy
            // host. The argument type alone picks which setting changes.
            this.engine.bb().b(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the type of proxy server by its name.
     *
     * @param value a <code>String</code> value
     */
    public void setProxyTypeName(String value)
    {
        try
        {
            if (value == null)
                throw new SmtpException("The Enum string value can't be null.");
            else if (value.equalsIgnoreCase("NONE"))
                setProxyType(0);
            else if (value.equalsIgnoreCase("TUNNEL"))
                setProxyType(1);
            else if (value.equalsIgnoreCase("SOCKS4"))
                setProxyType(2);
            else if (value.equalsIgnoreCase("SOCKS5"))
                setProxyType(3);
            else
                throw new SmtpException("The Enum string value '"+value+"' is invalid.");
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the proxy server host.
     *
     * @return a <code>String</code> value
     */
    public String getProxyHost()
    {
        return this.engine.bb().b();
    }

    /**
     * Sets the proxy server host.
     *
     * @param value a <code>String</code> value
     */
    public void setProxyHost(String value)
    {
        try
        {
            // This is the String overload of bb().b, so it sets the host and not the type.
            this.engine.bb().b(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the user name for the proxy server.
     *
     * @return a <code>String</code> value
     */
    public String getProxyUser()
    {
        return this.engine.bb().c();
    }

    /**
     * Sets the user name for the proxy server.
     *
     * @param value a <code>String</code> value
     */
    public void setProxyUser(String value)
    {
        try
        {
            this.engine.bb().c(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the proxy server port.
     *
     * @return a <code>int</code> value
     */
    public int getProxyPort()
    {
        return this.engine.bb().g();
    }

    /**
     * Sets the proxy server port.
     *
     * @param value a <code>int</code> value
     */
    public void setProxyPort(int value)
    {
        try
        {
            this.engine.bb().a(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the password for the proxy server.
     *
     * @return a <code>String</code> value
     */
    public String getProxyPassword()
    {
        return this.engine.bb().i();
    }

    /**
     * Sets the password for the proxy server.
     *
     * @param value a <code>String</code> value
     */
    public void setProxyPassword(String value)
    {
        try
        {
            this.engine.bb().d(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the sender's address.
     *
     * @return a <code>String</code> value
     */
    public String getFrom()
    {
        return this.engine.G();
    }

    /**
     * Sets the sender's address.
     *
     * @param value a <code>String</code> value
     */
    public void setFrom(String value)
    {
        try
        {
            this.engine.v(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns whether diagnostic output is generated.
     *
     * @return a <code>boolean</code> value
     */
    public boolean isVerbose()
    {
        return this.engine.f();
    }

    /**
     * Returns the message priority.
     *
     * @return a <code>int</code> value
     */
    public int getPriority()
    {
        return this.engine.Y();
    }

    /**
     * Returns the name of the message priority.
     *
     * @see #getPriority
     *
     * @return a <code>String</code> value
     */
    public String getPriorityName()
    {
        try
        {
            int value = getPriority();

            // Priority, importance and sensitivity all use 0 for UNSPECIFIED. Their name methods
            // switch on the constants at the end of this class, so a code and its name must change
            // together.
            switch (value)
            {
                case PRIORITY_UNSPECIFIED:
                    return "UNSPECIFIED";

                case PRIORITY_HIGH:
                    return "HIGH";

                case PRIORITY_NORMAL:
                    return "NORMAL";

                case PRIORITY_LOW:
                    return "LOW";

                default:
                    throw new SmtpException("The Enum value '"+value+"' is invalid.");
            }
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the message priority.
     *
     * @param value a <code>int</code> value
     */
    public void setPriority(int value)
    {
        try
        {
            this.engine.p(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the message priority by its name.
     *
     * @see #setPriority
     *
     * @param value a <code>String</code> value
     */
    public void setPriorityName(String value)
    {
        try
        {
            if (value == null)
                throw new SmtpException("The Enum string value can't be null.");
            else if (value.equalsIgnoreCase("UNSPECIFIED"))
                setPriority(PRIORITY_UNSPECIFIED);
            else if (value.equalsIgnoreCase("HIGH"))
                setPriority(PRIORITY_HIGH);
            else if (value.equalsIgnoreCase("NORMAL"))
                setPriority(PRIORITY_NORMAL);
            else if (value.equalsIgnoreCase("LOW"))
                setPriority(PRIORITY_LOW);
            else
                throw new SmtpException("The Enum string value '"+value+"' is invalid.");
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the message body.
     *
     * @return a <code>String</code> value
     */
    public String getBody()
    {
        return this.engine.bX();
    }

    public String getMessageId()
    {
        return this.engine.b();
    }

    /**
     * Sets the message body.
     *
     * @param value a <code>String</code> value
     */
    public void setBody(String value)
    {
        try
        {
            this.engine.a(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the message body encoding.
     *
     * @return a <code>int</code> value
     */
    public int getEncoding()
    {
        return this.engine.F();
    }

    /**
     * Sets the message body encoding.
     *
     * @param value a <code>int</code> value
     */
    public void setEncoding(int value)
    {
        try
        {
            this.engine.k(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the Reply-To address.
     *
     * @return a <code>String</code> value
     */
    public String getReplyTo()
    {
        return this.engine.E();
    }

    /**
     * Sets the Reply-To address.
     *
     * @param value a <code>String</code> value
     */
    public void setReplyTo(String value)
    {
        try
        {
            this.engine.u(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the message content as bytes.
     *
     * @return a <code>byte[]</code> value
     */
    public byte[] getContent()
    {
        return this.engine.P();
    }

    /**
     * Sets the message content from a copy of the given bytes.
     *
     * @param value a <code>byte[]</code> value
     */
    public void setContent(byte[] value)
    {
        try
        {
            // The array is cloned, so later changes to the caller's array do not reach the engine.
            // A null value is passed on as null.
            this.engine.b(value != null ? (byte[]) value.clone() : null);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the message content from a part of the given block.
     *
     * @param data source block
     * @param offset source block offset
     * @param length content length
     */
    public void setContentSlice(byte[] data, int offset, int length)
    {
        try
        {
            // The slice is handed over as a copy, not clone.
            this.engine.b(ArrayUtil.subarray(data, offset, length));
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the message content from text, using the platform's default charset.
     *
     * @param value a <code>String</code> value
     */
    public void setContentText(String value)
    {
        try
        {
            // getBytes() uses the platform default charset, not the charset set through
            // setCharsetName. A null value throws NullPointerException.
            this.engine.b(value.getBytes());
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the name of the charset used for the message.
     *
     * @param value a <code>String</code> value
     */
    public void setCharsetName(String value)
    {
        try
        {
            this.engine.B(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the name of the charset used for the message.
     *
     * @return a <code>String</code> value
     */
    public String getCharsetName()
    {
        return this.engine.N();
    }

    /**
     * Returns the number of attachments.
     *
     * @return a <code>int</code> value
     */
    public int getAttachmentCount()
    {
        return this.engine.z().size();
    }

    /**
     * Adds a file to the attachments; its name is the file's name.
     *
     * @param path The path of the file
     */
    public void addAttachment(String path)
    {
        this.engine.z().add(new Attachment(path));
    }

    /**
     * Returns the name of an attachment.
     *
     * @param attachmentIndex The index of attachment
     * @return a <code>String</code> value
     */
    public String getAttachmentName(int attachmentIndex)
    {
        // The attachment methods check no index range here. A bad index fails inside elementAt of
        // the engine's list.
        return ((Attachment) this.engine.z().elementAt(attachmentIndex)).a();
    }

    /**
     * Sets the name of an attachment.
     *
     * @param attachmentIndex The index of attachment
     * @param attachmentItemName A <code>String</code> value
     */
    public void setAttachmentName(int attachmentIndex, String attachmentItemName)
    {
        try
        {
            ((Attachment) this.engine.z().elementAt(attachmentIndex)).a(attachmentItemName);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the path of an attachment.
     *
     * @param attachmentIndex The index of attachment
     * @return a <code>String</code> value
     */
    public String getAttachmentPath(int attachmentIndex)
    {
        return ((Attachment) this.engine.z().elementAt(attachmentIndex)).b();
    }

    /**
     * Sets the path of an attachment.
     *
     * @param attachmentIndex The index of attachment
     * @param attachmentItemPath A <code>String</code> value
     */
    public void setAttachmentPath(int attachmentIndex, String attachmentItemPath)
    {
        try
        {
            ((Attachment) this.engine.z().elementAt(attachmentIndex)).b(attachmentItemPath);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the CC recipients.
     *
     * @return a <code>String</code> value
     */
    public String getCc()
    {
        return this.engine.A();
    }

    /**
     * Returns the BCC recipients.
     *
     * @return a <code>String</code> value
     */
    public String getBcc()
    {
        return this.engine.Z();
    }

    /**
     * Sets the message subject.
     *
     * @param value A <code>String</code> value
     */
    public void setSubject(String value)
    {
        try
        {
            this.engine.I(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Removes a recipient from the list.
     *
     * @param recipientIndex The order number of recipient to remove
     */
    public void removeRecipient(int recipientIndex)
    {
        // Removing a recipient can move the recipients after it to different indexes. Indexes read
        // before the removal should not be reused.
        this.engine.B().removeElementAt(recipientIndex);
    }

    /**
     * Clears the list of recipients.
     */
    public void clearRecipients()
    {
        this.engine.B().clear();
    }

    /**
     * Adds a new empty recipient to the list.
     */
    public void addRecipient()
    {
        // The new recipient goes to the end of the list. Its index is getRecipientCount() - 1,
        // which can be passed to setRecipientAddress and the other per-recipient setters.
        this.engine.B().add(new Recipient());
    }

    /**
     * Adds a new recipient to the list.
     *
     * @param address The recipient e-mail address
     */
    public void addRecipientAddress(String address)
    {
        this.engine.B().add(new Recipient(address));
    }

    /**
     * Adds a new recipient of the given type to the list.
     *
     * @param address The recipient e-mail address
     * @param recipientType The type of recipient
     */
    public void addRecipientWithType(String address, int recipientType)
    {
        this.engine.B().add(new Recipient(address,recipientType));
    }

    /**
     * Returns the number of recipients.
     *
     * @return a <code>int</code> value
     */
    public int getRecipientCount()
    {
        return this.engine.B().size();
    }

    /**
     * Returns the address of a recipient.
     *
     * @param recipientIndex The order number of the recipient
     * @return a <code>String</code> value
     */
    public String getRecipientAddress(int recipientIndex)
    {
        return ((Recipient) this.engine.B().elementAt(recipientIndex)).b();
    }

    /**
     * Sets the address of a recipient.
     *
     * @param recipientIndex The order number of the recipient
     * @param address A <code>String</code> value
     */
    public void setRecipientAddress(int recipientIndex, String address)
    {
        try
        {
            ((Recipient) this.engine.B().elementAt(recipientIndex)).b(address);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the name of a recipient.
     *
     * @param recipientIndex The order number of the recipient
     * @return a <code>String</code> value
     */
    public String getRecipientName(int recipientIndex)
    {
        return ((Recipient) this.engine.B().elementAt(recipientIndex)).a();
    }

    /**
     * Sets the name of a recipient.
     *
     * @param recipientIndex The order number of the recipient
     * @param value A <code>String</code> value
     */
    public void setRecipientName(int recipientIndex, String value)
    {
        try
        {
            ((Recipient) this.engine.B().elementAt(recipientIndex)).a(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the display name of a recipient.
     *
     * @param recipientIndex The order number of the recipient
     * @return a <code>String</code> value
     */
    public String getRecipientDisplay(int recipientIndex)
    {
        return ((Recipient) this.engine.B().elementAt(recipientIndex)).c();
    }

    /**
     * Sets the display name of a recipient.
     *
     * @param recipientIndex The order number of the recipient
     * @param value A <code>String</code> value
     */
    public void setRecipientDisplay(int recipientIndex, String value)
    {
        try
        {
            ((Recipient) this.engine.B().elementAt(recipientIndex)).c(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the type of a recipient.
     *
     * @param recipientIndex The order number of the recipient
     * @return a <code>int</code> value
     */
    public int getRecipientType(int recipientIndex)
    {
        return ((Recipient) this.engine.B().elementAt(recipientIndex)).g();
    }

    /**
     * Sets the type of a recipient.
     *
     * @param recipientIndex The order number of the recipient
     * @param recipientType A <code>int</code> value
     */
    public void setRecipientType(int recipientIndex, int recipientType)
    {
        try
        {
            ((Recipient) this.engine.B().elementAt(recipientIndex)).a(recipientType);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the additional header lines.
     *
     * @return a <code>String</code> value
     */
    public String getHeader()
    {
        return this.engine.s();
    }

    /**
     * Sets the additional header lines.
     *
     * @param value A <code>String</code> value
     */
    public void setHeader(String value)
    {
        try
        {
            // engine.h is also called in the constructor to clear the additional header lines.
            this.engine.h(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * @return a <code>String</code> value
     */
    public String getReplyHeader()
    {
        return this.engine.e();
    }

    /**
     * @param value A <code>String</code> value
     */
    public void setReplyHeader(String value)
    {
        try
        {
            // D(String) sets the reply header, while the no-argument D() is the X-Mailer getter.
            this.engine.D(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the X-Mailer header value.
     *
     * @return a <code>String</code> value
     */
    public String getXMailer()
    {
        return this.engine.D();
    }

    /**
     * Sets the X-Mailer header value.
     *
     * @param value A <code>String</code> value
     */
    public void setXMailer(String value)
    {
        try
        {
            this.engine.t(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Importance level of the message.
     *
     * @return a <code>int</code> value
     */
    public int getImportance()
    {
        return this.engine.V();
    }

    /**
     * Name of the importance level of the message.
     *
     * @see #getImportance
     *
     * @return a <code>String</code> value
     */
    public String getImportanceName()
    {
        try
        {
            int value = getImportance();

            switch (value)
            {
                case IMPORTANCE_UNSPECIFIED:
                    return "UNSPECIFIED";

                case IMPORTANCE_NORMAL:
                    return "NORMAL";

                case IMPORTANCE_URGENT:
                    return "URGENT";

                case IMPORTANCE_NON_URGENT:
                    return "NON_URGENT";

                default:
                    throw new SmtpException("The Enum value '"+value+"' is invalid.");
            }
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Importance level of the message.
     *
     * @param value a <code>int</code> value
     */
    public void setImportance(int value)
    {
        try
        {
            this.engine.n(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the importance level of the message by its name.
     *
     * @see #setImportance
     *
     * @param value a <code>String</code> value
     */
    public void setImportanceName(String value)
    {
        try
        {
            if (value == null)
                throw new SmtpException("The Enum string value can't be null.");
            else if (value.equalsIgnoreCase("UNSPECIFIED"))
                setImportance(IMPORTANCE_UNSPECIFIED);
            else if (value.equalsIgnoreCase("NORMAL"))
                setImportance(IMPORTANCE_NORMAL);
            else if (value.equalsIgnoreCase("URGENT"))
                setImportance(IMPORTANCE_URGENT);
            else if (value.equalsIgnoreCase("NON_URGENT"))
                setImportance(IMPORTANCE_NON_URGENT);
            else
                throw new SmtpException("The Enum string value '"+value+"' is invalid.");
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the Organization field.
     *
     * @return a <code>String</code> value
     */
    public String getOrganization()
    {
        return this.engine.aa();
    }

    /**
     * Sets the Organization field.
     *
     * @param value A <code>String</code> value
     */
    public void setOrganization(String value)
    {
        try
        {
            this.engine.J(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the In-Reply-To field.
     *
     * @return a <code>String</code> value
     */
    public String getInReplyTo()
    {
        return this.engine.L();
    }

    /**
     * Sets the In-Reply-To field.
     *
     * @param value A <code>String</code> value
     */
    public void setInReplyTo(String value)
    {
        try
        {
            this.engine.A(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * @return a <code>String</code> value
     */
    public String getMessageKey()
    {
        return this.engine.K();
    }

    /**
     * @param value A <code>String</code> value
     */
    public void setMessageKey(String value)
    {
        try
        {
            this.engine.z(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the time zone of the message.
     *
     * @return a <code>String</code> value
     */
    public String getTimeZone()
    {
        return this.engine.H();
    }

    /**
     * Sets the time zone of the message.
     *
     * @param value A <code>String</code> value
     */
    public void setTimeZone(String value)
    {
        try
        {
            this.engine.w(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sensitivity level of the message.
     *
     * @return a <code>int</code> value
     */
    public int getSensitivity()
    {
        return this.engine.W();
    }

    /**
     * Name of the sensitivity level of the message.
     *
     * @see #getSensitivity
     *
     * @return a <code>String</code> value
     */
    public String getSensitivityName()
    {
        try
        {
            int value = getSensitivity();

            switch (value)
            {
                case SENSITIVITY_UNSPECIFIED:
                    return "UNSPECIFIED";

                case SENSITIVITY_PERSONAL:
                    return "PERSONAL";

                case SENSITIVITY_PRIVATE:
                    return "PRIVATE";

                case SENSITIVITY_COMPANY_CONFIDENTIAL:
                    return "COMPANY_CONFIDENTIAL";

                default:
                    throw new SmtpException("The Enum value '"+value+"' is invalid.");
            }
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sensitivity level of the message.
     *
     * @param value a <code>int</code> value
     */
    public void setSensitivity(int value)
    {
        try
        {
            this.engine.o(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the sensitivity level of the message by its name.
     *
     * @see #setSensitivity
     *
     * @param value a <code>String</code> value
     */
    public void setSensitivityName(String value)
    {
        try
        {
            if (value == null)
                throw new SmtpException("The Enum string value can't be null.");
            else if (value.equalsIgnoreCase("UNSPECIFIED"))
                setSensitivity(SENSITIVITY_UNSPECIFIED);
            else if (value.equalsIgnoreCase("PERSONAL"))
                setSensitivity(SENSITIVITY_PERSONAL);
            else if (value.equalsIgnoreCase("PRIVATE"))
                setSensitivity(SENSITIVITY_PRIVATE);
            else if (value.equalsIgnoreCase("COMPANY_CONFIDENTIAL"))
                setSensitivity(SENSITIVITY_COMPANY_CONFIDENTIAL);
            else
                throw new SmtpException("The Enum string value '"+value+"' is invalid.");
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the References field.
     *
     * @return a <code>String</code> value
     */
    public String getReferences()
    {
        return this.engine.O();
    }

    /**
     * Sets the References field.
     *
     * @param value A <code>String</code> value
     */
    public void setReferences(String value)
    {
        try
        {
            this.engine.C(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    public int getPort()
    {
        return this.engine.bI();
    }

    public void setPort(int value)
    {
        try
        {
            // This is the same call the constructor uses to set the initial value of 25.
            this.engine.i_(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    public String getLocalHost()
    {
        return this.engine.C();
    }

    public void setLocalHost(String value)
    {
        try
        {
            // s(String) sets the local host, while the no-argument s() returns the additional
            // header lines.
            this.engine.s(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }


    // **************************************************************************
    // ** Miscellaneous public methods
    // **************************************************************************

    /**
     * Returns the encoded header representation of the given address.
     *
     * @param address A <code>String</code> value
     * @return a <code>String</code> that represents encoded address
     */
    public String encodeHeader(String address)
    {
        try
        {
            return this.engine.ap(address);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Connects to the SMTP server.
     *
     * @see #getHost
     * @see #getPort
     * @see #isAuthRequired
     */
    public void connect()
    {
        try
        {
            // Several engine methods have a no-argument overload for an action and a String
            // overload for a property. Here u() connects, while u(String) sets Reply-To.
            this.engine.u();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Disconnects from the SMTP server.
     */
    public void disconnect()
    {
        try
        {
            this.engine.m();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Resets class properties.
     */
    public void reset()
    {
        try
        {
            this.engine.bM();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * @param headerName A <code>String</code> value
     */
    public void setHeaderName(String headerName)
    {
        try
        {
            // n(String) sets the header name, while n(int) sets the importance.
            this.engine.n(headerName);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    public void flush()
    {
        try
        {
            // d_() with no argument flushes, while d_(boolean) toggles SSL.
            this.engine.d_();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Overrides the Message-ID header of the outgoing message.
     *
     * @param messageId A <code>String</code> value
     */
    public void setMessageId(String messageId)
    {
        try
        {
            // o(String) overrides the Message-ID, while o(int) sets the sensitivity.
            this.engine.o(messageId);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Returns the encoded representation of the given address.
     *
     * @param address The e-mail address
     * @return a <code>String</code> that represents encoded address
     */
    public String encodeAddress(String address)
    {
        try
        {
            // p(String) encodes an address, while p(int) sets the priority.
            return this.engine.p(address);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Opens a connection to the server.
     */
    public void open()
    {
        try
        {
            // v() opens the connection, while v(String) sets the From address.
            this.engine.v();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Closes the connection established by <code>open()</code>.
     */
    public void close()
    {
        try
        {
            this.engine.c();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Logs in to the server.
     *
     * @see #setUserName
     * @see #setPassword
     */
    public void login()
    {
        try
        {
            // w() logs in, while w(String) sets the time zone.
            this.engine.w();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Logs out from the server.
     */
    public void logout()
    {
        try
        {
            // x() logs out, while x(String) sets the password.
            this.engine.x();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Authenticates with the server.
     *
     * @see #setAuthRequired
     */
    public void authenticate()
    {
        try
        {
            // y() authenticates, while y(String) sets the user name.
            this.engine.y();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Sets the message content from a stream.
     *
     * @param value A <code>InputStream</code> value
     */
    public void setContentStream(InputStream value)
    {
        try
        {
            this.engine.d(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * @param value A <code>String</code> value
     */
    public void setServerName(String value)
    {
        try
        {
            this.engine.q(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * Releases the resources held by the engine.
     */
    public void dispose()
    {
        try
        {
            // The null check lets dispose run even when no engine was ever assigned.
            if (this.engine != null)
                this.engine.bQ();
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }




    /**
     * The notify methods forward to the listener only while one is set. Events raised with no
     * listener are lost and not queued.
     */
    public void notifyMessage(String sender, int id, String text)
    {
        if (this.listener != null)
            this.listener.a(sender,id,text);
    }

    public void notifyProgress(int pos)
    {
        if (this.listener != null)
            this.listener.a(pos);
    }

    public void notifyStatus(int type, String text)
    {
        if (this.listener != null)
            this.listener.a(type,text);
    }

    public void notifyError(String text)
    {
        if (this.listener != null)
            this.listener.a(text);
    }

    public void notifyEvent(int id, String text)
    {
        if (this.listener != null)
            this.listener.b(id,text);
    }

    public void notifyCode(int code)
    {
        if (this.listener != null)
            this.listener.b(code);
    }

    public void notifyBytes(int direction, long count, int speed)
    {
        if (this.listener != null)
            this.listener.a(direction,count,speed);
    }



    /**
     * The AUTH_ codes are not contiguous, since 3 to 5 are skipped. Both name methods must be
     * updated whenever a code is added here.
     */
    public static final int AUTH_USER_PASSWORD = 0;
    public static final int AUTH_CRAMMD5 = 1;
    public static final int AUTH_NTLM = 2;
    public static final int AUTH_KERBEROS = 6;
    public static final int AUTH_XOAUTH2 = 7;

    public static final int PRIORITY_UNSPECIFIED = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_LOW = 3;

    public static final int IMPORTANCE_UNSPECIFIED = 0;
    public static final int IMPORTANCE_NORMAL = 1;
    public static final int IMPORTANCE_URGENT = 2;
    public static final int IMPORTANCE_NON_URGENT = 3;

    public static final int SENSITIVITY_UNSPECIFIED = 0;
    public static final int SENSITIVITY_PERSONAL = 1;
    public static final int SENSITIVITY_PRIVATE = 2;
    public static final int SENSITIVITY_COMPANY_CONFIDENTIAL = 3;


}

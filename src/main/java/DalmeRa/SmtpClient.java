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

            // settingDefaults is true only while the defaults below are applied. It is lowered again
            // afterwards, whether or not setup threw.
            this.engine.settingDefaults = true;

            // Each setter below calls the same engine method as the matching public setter, so
            // these lines define the defaults.
            this.engine.setVerbose(false);

            // *** Initialize property values ***

            this.engine.setAuthType(AUTH_USER_PASSWORD);
            // User name, password and host all start empty, so a host must be set before
            // connecting.
            this.engine.setUserName("");
            this.engine.setPassword("");
            this.engine.setHost("");

            // The From, Reply-To, header, organization, In-Reply-To, message key, time zone and
            // References values start empty. Priority, importance and sensitivity start at their
            // UNSPECIFIED code, which is 0.
            this.engine.setFrom("");
            this.engine.setPriority(PRIORITY_UNSPECIFIED);
            this.engine.setReplyTo("");
            this.engine.setHeader("");
            this.engine.setImportance(IMPORTANCE_UNSPECIFIED);
            this.engine.setOrganization("");
            this.engine.setInReplyTo("");
            this.engine.setMessageKey("");
            this.engine.setTimeZone("");
            this.engine.setSensitivity(SENSITIVITY_UNSPECIFIED);
            this.engine.setReferences("");

            // This is the same call setPort uses; the initial port is the standard SMTP port 25.
            this.engine.setPort(25);
        }
        catch (SmtpException x) { }

        // The SmtpException from setup is swallowed above, so the constructor never reports it.
        // Defaults after the failing call are simply not applied.
        this.engine.settingDefaults = false;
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
        return this.engine.isAuthRequired();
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
            this.engine.setAuthRequired(value);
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
        return this.engine.getAuthType();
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
            this.engine.setAuthType(value);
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
        return this.engine.getUserName();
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
            this.engine.setUserName(value);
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
        return this.engine.getPassword();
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
            this.engine.setPassword(value);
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
            this.engine.setDomain(value);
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
        return this.engine.isSslEnabled();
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
            this.engine.setSslEnabled(value);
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
        return this.engine.getHost();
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
            this.engine.setHost(value);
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
            this.engine.send(new OutgoingMessage());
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
        return this.engine.getProxy().getType();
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
            this.engine.getProxy().setType(value);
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
        return this.engine.getProxy().getHost();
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
            this.engine.getProxy().setHost(value);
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
        return this.engine.getProxy().getUser();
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
            this.engine.getProxy().setUser(value);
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
        return this.engine.getProxy().getPort();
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
            this.engine.getProxy().setPort(value);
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
        return this.engine.getProxy().getPassword();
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
            this.engine.getProxy().setPassword(value);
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
        return this.engine.getFrom();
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
            this.engine.setFrom(value);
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
        return this.engine.isVerbose();
    }

    /**
     * Returns the message priority.
     *
     * @return a <code>int</code> value
     */
    public int getPriority()
    {
        return this.engine.getPriority();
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
            this.engine.setPriority(value);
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
        return this.engine.getBody();
    }

    public String getMessageId()
    {
        return this.engine.getMessageId();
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
            this.engine.setBody(value);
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
        return this.engine.getEncoding();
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
            this.engine.setEncoding(value);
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
        return this.engine.getReplyTo();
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
            this.engine.setReplyTo(value);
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
        return this.engine.getContent();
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
            this.engine.setContent(value != null ? value.clone() : null);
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
            this.engine.setContent(ArrayUtil.subarray(data, offset, length));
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
            this.engine.setContent(value.getBytes());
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
            this.engine.setCharsetName(value);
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
        return this.engine.getCharsetName();
    }

    /**
     * Returns the number of attachments.
     *
     * @return a <code>int</code> value
     */
    public int getAttachmentCount()
    {
        return this.engine.getAttachments().size();
    }

    /**
     * Adds a file to the attachments; its name is the file's name.
     *
     * @param path The path of the file
     */
    public void addAttachment(String path)
    {
        this.engine.getAttachments().add(new Attachment(path));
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
        return this.engine.getAttachments().elementAt(attachmentIndex).getName();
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
            this.engine.getAttachments().elementAt(attachmentIndex).setName(attachmentItemName);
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
        return this.engine.getAttachments().elementAt(attachmentIndex).getPath();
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
            this.engine.getAttachments().elementAt(attachmentIndex).setPath(attachmentItemPath);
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
        return this.engine.getCc();
    }

    /**
     * Returns the BCC recipients.
     *
     * @return a <code>String</code> value
     */
    public String getBcc()
    {
        return this.engine.getBcc();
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
            this.engine.setSubject(value);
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
        this.engine.getRecipients().removeElementAt(recipientIndex);
    }

    /**
     * Clears the list of recipients.
     */
    public void clearRecipients()
    {
        this.engine.getRecipients().clear();
    }

    /**
     * Adds a new empty recipient to the list.
     */
    public void addRecipient()
    {
        // The new recipient goes to the end of the list. Its index is getRecipientCount() - 1,
        // which can be passed to setRecipientAddress and the other per-recipient setters.
        this.engine.getRecipients().add(new Recipient());
    }

    /**
     * Adds a new recipient to the list.
     *
     * @param address The recipient e-mail address
     */
    public void addRecipientAddress(String address)
    {
        this.engine.getRecipients().add(new Recipient(address));
    }

    /**
     * Adds a new recipient of the given type to the list.
     *
     * @param address The recipient e-mail address
     * @param recipientType The type of recipient
     */
    public void addRecipientWithType(String address, int recipientType)
    {
        this.engine.getRecipients().add(new Recipient(address,recipientType));
    }

    /**
     * Returns the number of recipients.
     *
     * @return a <code>int</code> value
     */
    public int getRecipientCount()
    {
        return this.engine.getRecipients().size();
    }

    /**
     * Returns the address of a recipient.
     *
     * @param recipientIndex The order number of the recipient
     * @return a <code>String</code> value
     */
    public String getRecipientAddress(int recipientIndex)
    {
        return this.engine.getRecipients().elementAt(recipientIndex).getAddress();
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
            this.engine.getRecipients().elementAt(recipientIndex).setAddress(address);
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
        return this.engine.getRecipients().elementAt(recipientIndex).getName();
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
            this.engine.getRecipients().elementAt(recipientIndex).setName(value);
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
        return this.engine.getRecipients().elementAt(recipientIndex).getDisplay();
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
            this.engine.getRecipients().elementAt(recipientIndex).setDisplay(value);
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
        return this.engine.getRecipients().elementAt(recipientIndex).getType();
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
            this.engine.getRecipients().elementAt(recipientIndex).setType(recipientType);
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
        return this.engine.getHeader();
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
            // engine.setHeader is also called in the constructor to clear the additional header lines.
            this.engine.setHeader(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * @return a <code>String</code> value
     */
    public String getReplyHeader()
    {
        return this.engine.getReplyHeader();
    }

    /**
     * @param value A <code>String</code> value
     */
    public void setReplyHeader(String value)
    {
        try
        {
            this.engine.setReplyHeader(value);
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
        return this.engine.getXMailer();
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
            this.engine.setXMailer(value);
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
        return this.engine.getImportance();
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
            this.engine.setImportance(value);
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
        return this.engine.getOrganization();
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
            this.engine.setOrganization(value);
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
        return this.engine.getInReplyTo();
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
            this.engine.setInReplyTo(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    /**
     * @return a <code>String</code> value
     */
    public String getMessageKey()
    {
        return this.engine.getMessageKey();
    }

    /**
     * @param value A <code>String</code> value
     */
    public void setMessageKey(String value)
    {
        try
        {
            this.engine.setMessageKey(value);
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
        return this.engine.getTimeZone();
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
            this.engine.setTimeZone(value);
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
        return this.engine.getSensitivity();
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
            this.engine.setSensitivity(value);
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
        return this.engine.getReferences();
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
            this.engine.setReferences(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    public int getPort()
    {
        return this.engine.getPort();
    }

    public void setPort(int value)
    {
        try
        {
            // This is the same call the constructor uses to set the initial value of 25.
            this.engine.setPort(value);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    public String getLocalHost()
    {
        return this.engine.getLocalHost();
    }

    public void setLocalHost(String value)
    {
        try
        {
            this.engine.setLocalHost(value);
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
            return this.engine.encodeHeader(address);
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
            this.engine.connect();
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
            this.engine.disconnect();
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
            this.engine.reset();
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
            this.engine.setHeaderName(headerName);
        }
        catch (SmtpException x) { throw new MailRuntimeException(x); }
    }

    public void flush()
    {
        try
        {
            this.engine.flush();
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
            this.engine.setMessageId(messageId);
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
            return this.engine.encodeAddress(address);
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
            this.engine.open();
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
            this.engine.close();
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
            this.engine.login();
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
            this.engine.logout();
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
            this.engine.authenticate();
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
            this.engine.setContentStream(value);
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
            this.engine.setServerName(value);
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
                this.engine.dispose();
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

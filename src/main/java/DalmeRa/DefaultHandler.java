/*
 * A handler that declares nothing of its own and takes all its behavior from BaseHandler.
 */
package DalmeRa;

class DefaultHandler extends BaseHandler {
}

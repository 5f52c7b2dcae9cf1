/*
 * Public ObjectBase subclass that passes both constructor objects straight to the base.
 */
package DalmeRa;

public class ObjectAdapter extends ObjectBase {

  public ObjectAdapter(Object first, Object second) {
    super(first, second);
  }
}

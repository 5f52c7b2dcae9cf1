/*
 * Public PairBase subclass that hands its two objects to the base constructor unchanged.
 */
package DalmeRa;

public class ObjectPairAdapter extends PairBase {

  public ObjectPairAdapter(Object first, Object second) {
    super(first, second);
  }
}

/*
 * Read access to three untyped values by position: first, second and third.
 */
package DalmeRa;

public interface TripleAccessor {

  public Object getFirst();
  public Object getSecond();
  public Object getThird();
}

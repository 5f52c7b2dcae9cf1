/*
 * Type element that differs from TypeBase only by setting its tag to 22.
 */
package DalmeRa;

class IntegerTypeBase extends TypeBase {

  public IntegerTypeBase() {
    super();
    tag = 22;
  }
}

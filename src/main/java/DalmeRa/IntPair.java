/*
 * Holds a minimum and a maximum int that only the constructor sets.
 */
package DalmeRa;

class IntPair {

  private int minValue = 0;
  private int maxValue = 0;

  IntPair(int minValue, int maxValue) {
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

}

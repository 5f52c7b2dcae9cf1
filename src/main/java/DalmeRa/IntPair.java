package DalmeRa;

class IntPair {

  private int minValue = 0;
  private int maxValue = 0;

  IntPair(int i1, int i2) {
    this.minValue = i1;
    this.maxValue = i2;
  }

}

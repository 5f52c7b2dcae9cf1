package DalmeRa;

class ProgressTracker {

  long total = 0;
  private int percent = -1;

  public void setTotal(long l) {
    total = l;
  }

  int computePercent(long l) {
    if (total > 0 && l > 0) {
      percent = (int) (100 * l / total);
    }
    return percent;
  }

}

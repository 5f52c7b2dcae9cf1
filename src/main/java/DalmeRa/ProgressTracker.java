/*
 * Turns a done count into a whole percent of a set total, keeping the last value while total or
 * done is not positive.
 */
package DalmeRa;

class ProgressTracker {

  long total = 0;
  private int percent = -1;

  public void setTotal(long total) {
    this.total = total;
  }

  int computePercent(long done) {
    if (total > 0 && done > 0) {
      percent = (int) (100 * done / total);
    }
    return percent;
  }

}

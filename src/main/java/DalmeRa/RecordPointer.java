package DalmeRa;

class RecordPointer extends BaseRecord {
  private long value;
  private RecordPointer nextLink;
  private RecordPointer prevLink;

  public RecordPointer(Page page, int startPos) {
    super(page, startPos);
  }

  public RecordPointer() {
  }

  public long readLong() {
    if( record == null )
      return value;
    else
      return record.readLong(pos + 8);
  }

  public void writeLong(long val) {
    if( record == null )
      value = val;
    else
      record.writeLong(pos + 8, val);
  }

  public static RecordRef toPointer(RecordPointer rp) {
    return new RecordRef(rp.record, rp.pos);
  }

  /**
   * Moves the position forward by the given number of 12-byte entries and returns the new position.
   */
  public int advance(int count) {
    pos += count * 3 * 4;
    return pos;
  }
}

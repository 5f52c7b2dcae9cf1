package DalmeRa;

/**
 * The columns of the rows a change set carries.
 */
public class ChangeSetInfo {
   public String[] columns;

   public ChangeSetInfo(String[] columns) {
      this.columns = columns;
   }
}

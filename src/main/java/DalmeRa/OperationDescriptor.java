/*
 * Describes a registered class. It records the class name and a simple name derived from it. It
 * also holds a qualified name derived from the class name and the kind, a label, and one of four
 * kind codes that getKindName turns into a display word.
 */
package DalmeRa;

class OperationDescriptor {

  public static final int OPERATION = 1;
  public static final int ATTRIBUTE = 2;
  public static final int ITEM = 3;
  public static final int FEED = 4;

  private String className;
  private String qualifiedName;
  private String simpleName;
  private String label;
  private int kind;

  public OperationDescriptor(Class cls, String label, int kind) {
    this.className = cls.getName();
    this.simpleName = ClassNames.getSimpleName(className);
    this.qualifiedName = OperationNames.getQualifiedName(className, kind);
    this.kind = kind;
    this.label = label;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Public members
  //////////////////////////////////////////////////////////////////////////////

  public String getClassName() {
    return className;
  }

  public String getQualifiedName() {
    return qualifiedName;
  }

  public String getLabel() {
    return label;
  }

  public int getKind() {
    return this.kind;
  }

  public String getKindName() {
    // Any code outside 1 to 4 falls back to "Operation", the same word used for kind 1.
    switch (kind) {
      case OperationDescriptor.OPERATION:
        return "Operation";
      case OperationDescriptor.ATTRIBUTE:
        return "Attribute";
      case OperationDescriptor.ITEM:
        return "Item";
      case OperationDescriptor.FEED:
        return "Feed";
    }
    return "Operation";
  }

  public String getSimpleName() {
    return simpleName;
  }

  /**
   * Because toString returns the qualified name, logging or string concatenation shows that form.
   */
  @Override
  public String toString() {
    return getQualifiedName();
  }
}

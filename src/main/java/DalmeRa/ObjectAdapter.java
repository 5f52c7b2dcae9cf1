package DalmeRa;

public class ObjectAdapter extends ObjectBase {

  public ObjectAdapter(Object objA, Object objB) {
    super(objA, objB);
  }
}

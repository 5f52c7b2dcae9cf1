/*
 * Rule element for rsb:match that compares an evaluated value with an evaluated pattern by exact
 * equality, glob or regular expression, as chosen by the type attribute. The constructor accepts
 * only the pattern, type and value attributes and requires value and pattern. process runs the
 * handlers of the node's children in order on a match; otherwise it runs the fallback block
 * attached through setOtherwise.
 */
package DalmeRa;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValueMatchRule implements RuleStep, RuleElement {

  /**
   * The mode is chosen once from typeName in the constructor.
   */
  private static final int MODE_EXACT = 0;
  private static final int MODE_GLOB = 1;
  private static final int MODE_REGEX = 2;

  private RuleStep fallback;
  private int matchMode = MODE_EXACT;
  private XmlNode node;
  private TemplateExpression patternExpr;
  /**
   * Cached regex, reused across calls unless the pattern expression is dynamic.
   */
  private Pattern compiledPattern;
  /**
   * "exact" applies when no type attribute is given, and the type names are compared
   * case-sensitively.
   */
  private String typeName = "exact";
  private TemplateExpression valueExpr;

  public ValueMatchRule(XmlNode xmlNode) throws RuleException {
    node = xmlNode;
    fallback = null;

    // Attribute names match ignoring case, but any unknown name fails the whole rule.
    for( Enumeration e = node.attributes.elements(); e.hasMoreElements(); ) {
      XmlAttribute attr = (XmlAttribute) e.nextElement();
      String attrName = attr.getName(), attrValue = attr.getValue();

      if( attrName.equalsIgnoreCase("pattern") )
        patternExpr = new TemplateExpression(attrValue, node);
      else if( attrName.equalsIgnoreCase("type") )
        typeName = attrValue;
      else if( attrName.equalsIgnoreCase("value") )
        valueExpr = new TemplateExpression(attrValue, node);
      else
        throw new RuleException("rsb:match", "Unknown attribute " + attrName + ".", node);
    }

    if( valueExpr == null || patternExpr == null )
      throw new RuleException("rsb:match", "The attribute 'value' & 'pattern' must be specified for a rsb:match.", node);

    if( typeName.equals("exact") )
      matchMode = MODE_EXACT;
    else if( typeName.equals("glob") )
      matchMode = MODE_GLOB;
    else if( typeName.equals("regex") )
      matchMode = MODE_REGEX;
    else
      throw new RuleException("rsb:match", "The attribute 'type' can only be 'exact', 'glob' or 'regex'.", node);
  }

  public void process(Context context) throws DataException {
    // The context is reset and set to this node's location before either expression is evaluated.
    context.reset();
    context.setLocation(node.location);

    boolean match = false;

    String value = valueExpr.evaluate(context);
    String pattern = patternExpr.evaluate(context);

    switch( matchMode ) {
    case MODE_EXACT:
      // Exact mode is case-sensitive string equality.
      if( pattern.equals(value) )
        match = true;
      break;
    case MODE_GLOB:
      if( GlobMatcher.matches(value, pattern) )
        match = true;
      break;
    case MODE_REGEX:
      // recompile only when the pattern can change between evaluations
      if( compiledPattern == null || patternExpr.isDynamic() ) {
        compiledPattern = Pattern.compile(pattern);
      }

      Matcher m = compiledPattern.matcher(value);

      // find succeeds on a match anywhere in the value, so pattern "b" matches "abc"; matching the
      // whole value takes anchors.
      if( m.find() )
        match = true;
      break;
    }

    if( match ) {
      for( Enumeration e = node.getChildren().elements(); e.hasMoreElements(); ) {
        // Each child's handler is cast to RuleStep, and children without a handler are skipped.
        RuleStep step = (RuleStep) ( (XmlNode) e.nextElement() ).handler;
        if( step != null )
          step.process(context);
      }
    }
    else if( fallback != null )
      fallback.process(context);
  }

  /**
   * Only a node whose handler is a RuleBlock is taken. It is removed from this node's children, so
   * it won't run on a match, and it becomes the fallback; any other node is ignored.
   */
  public void setOtherwise(XmlNode xmlNode) {
    if( xmlNode.handler instanceof RuleBlock ) {
      this.node.removeChild(xmlNode);
      fallback = (RuleBlock) xmlNode.handler;
    }
  }
}

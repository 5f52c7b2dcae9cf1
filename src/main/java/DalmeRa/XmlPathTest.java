/*
 * Self-checking tests for XmlPathParser, run one after another by runAllTests. Each test builds a
 * fresh parser over the sample Atom document and selects or lists items under a path. It then
 * compares result sizes and values and checks how much the parser's hit count rose. A mismatch
 * throws an Exception showing both values, so the first failure ends the run before "ALL PASS" is
 * printed.
 */
package DalmeRa;

import java.util.Hashtable;
import java.util.Vector;

class XmlPathTest {

  private XmlPathParser parser = null;

  /**
   * Sample feed with one m:properties block and two a:properties blocks whose CreatedOn values end
   * in :01, :02 and :03, so the tests can tell the three apart by value.
   */
  public static String sampleXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
      "\n<feed xmlns=\"http://www.w3.org/2005/Atom\">" +
      "\n  <entry xml:base=\"https://crm.example/MSCRM2011/XRMServices/2011/OrganizationData.svc/\">" +
      "\n    <content type=\"application/xml\">" +
      "\n      <m:properties>" +
      "\n        <d:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:01Z</d:CreatedOn>" +
      "\n        <d:new_FieldOne m:null=\"true\"/>" +
      "\n        <d:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>" +
      "\n        <d:statecode m:type=\"Microsoft.Crm.Sdk.Data.Services.OptionSetValue\">" +
      "\n          <Value m:type=\"Edm.Int32\">0</Value>" +
      "\n        </d:statecode>" +
      "\n      </m:properties>" +
      "\n      <a:properties>" +
      "\n        <b:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:02Z</b:CreatedOn>" +
      "\n        <b:new_FieldOne m:null=\"true\"/>" +
      "\n        <b:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>" +
      "\n      </a:properties>" +
      "\n      <a:properties>" +
      "\n        <c:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:03Z</c:CreatedOn>" +
      "\n        <c:new_FieldOne m:null=\"true\"/>" +
      "\n        <c:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>" +
      "\n      </a:properties>" +
      "\n    </content>" +
      "\n  </entry>" +
      "\n</feed>";

  /**
   * Each test runs on its own new instance, so no parser or hit-count state carries over between
   * tests.
   */
  public static void runAllTests(String args[]) throws Exception {
    new XmlPathTest().testMissingPath();
    new XmlPathTest().testPropertiesPath();
    new XmlPathTest().testPrefixedProperties();
    new XmlPathTest().testUnprefixedProperties();
    new XmlPathTest().testPathListing();
    System.out.println("ALL PASS");
  }

  public XmlPathTest() {
  }

  private void parseXml (String xml) throws Exception {
    parser = new XmlPathParser(null, xml);
  }

  public void testMissingPath() throws Exception {
    parseXml(sampleXml);

    int previousParserHits = parser.getHitCount();
    // A path through a missing element yields no items, yet the hit count still rises by 2.
    assertIntEquals(parser.selectItems("/feed/entry/content/nofound/").size(), 0);
    assertIntEquals(parser.getHitCount(), (previousParserHits + 2));
  }

  public void testPropertiesPath() throws Exception {
    parseXml(sampleXml);

    int previousParserHits = parser.getHitCount();
    Vector results = parser.selectItems("/feed/entry/content/m:properties/");
    assertIntEquals(results.size(), 1);
    // Each result is a Hashtable from child element name to a Vector of text values; index 0 takes
    // the first value.
    assertStringEquals((String) ((Vector) ((Hashtable) results.get(0)).get("d:CreatedOn")).get(0), "2011-08-24T19:07:01Z");
    assertIntEquals(parser.getHitCount(), (previousParserHits + 3));
  }

  public void testPrefixedProperties() throws Exception {
    parseXml(sampleXml);

    int previousParserHits = parser.getHitCount();
    Vector results = parser.selectItems("/feed/entry/content/a:properties/");
    // Only the two a:properties blocks match the prefixed path, and they come back in document
    // order.
    assertIntEquals(results.size(), 2);
    assertStringEquals((String) ((Vector) ((Hashtable) results.get(0)).get("b:CreatedOn")).get(0), "2011-08-24T19:07:02Z");
    assertStringEquals((String) ((Vector) ((Hashtable) results.get(1)).get("c:CreatedOn")).get(0), "2011-08-24T19:07:03Z");
    assertIntEquals(parser.getHitCount(), (previousParserHits + 4));
  }

  public void testUnprefixedProperties() throws Exception {
    parseXml(sampleXml);

    int previousParserHits = parser.getHitCount();
    // Without a prefix, the path matches all three properties blocks whatever their prefix, in
    // document order, so result 0 is the m:properties block.
    Vector results = parser.selectItems("/feed/entry/content/properties/");
    assertIntEquals(results.size(), 3);
    assertStringEquals((String) ((Vector) ((Hashtable) results.get(0)).get("d:CreatedOn")).get(0), "2011-08-24T19:07:01Z");
    assertStringEquals((String) ((Vector) ((Hashtable) results.get(1)).get("b:CreatedOn")).get(0), "2011-08-24T19:07:02Z");
    assertStringEquals((String) ((Vector) ((Hashtable) results.get(2)).get("c:CreatedOn")).get(0), "2011-08-24T19:07:03Z");
    // Hit-count rises differ per query: 2 for the missing path, 3 for m:properties, 4 for
    // a:properties and 5 here.
    assertIntEquals(parser.getHitCount(), (previousParserHits + 5));
  }

  public void testPathListing() throws Exception {
    parseXml(sampleXml);

    int previousParserHits = parser.getHitCount();
    // Listed paths carry 1-based positions for each element name, so the two a:properties siblings
    // appear as [1] and [2].
    Vector results = parser.listPaths("/feed/entry/content/", "");

    assertStringEquals((String) results.get(0), "/feed/entry[1]/content[1]/m:properties[1]");
    assertStringEquals((String) results.get(1), "/feed/entry[1]/content[1]/a:properties[1]");
    assertStringEquals((String) results.get(2), "/feed/entry[1]/content[1]/a:properties[2]");
    assertIntEquals(parser.getHitCount(), (previousParserHits + 2));
  }

  /**
   * Argument order is actual value first, then expected value, matching the message text.
   */
  private void assertIntEquals(int i1, int i2) throws Exception {
    if (i1 != i2) {
      throw new Exception("This input doesn't match the expected number."
         + "\r\nThis input is " + i1 + ".\r\n" + "The expected number is " + i2 + ".\r\n");
    }
  }

  private void assertStringEquals(String s1, String s2) throws Exception {
    // s1 must be non-null; a null from a missing key would raise NullPointerException instead of
    // this message.
    if(!s1.equals(s2)) {
      throw new Exception("This input doesn't match the expected string."
         + "\r\nThis input is " + s1 + ".\r\n" + "The expected string is " + s2 + ".\r\n");
    }
  }
}

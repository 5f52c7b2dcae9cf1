/*
 * Runs rsb scripts end to end and checks the items they push or the exception that escapes. Each
 * test passes a script body to run, which wraps it in an rsb:script element, loads it with
 * ScriptLoader and executes it in a ScriptSession. The session's ResultListener collects every
 * pushed item. RowsOp and OuterOp are registered as the extra functions testrows and outer, so
 * scripts can call Java operations, and OuterOp can call RowsOp back through its ProcedureCaller.
 * The helper v reads one named value from a collected row, and one evaluates a single expression
 * against a parameter x.
 */
package DalmeRa;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class ScriptEngineTest {

	/** Pushes one row per value of "names" (a comma list), as sps:name and sps:index. */
	public static class RowsOp implements Operation {
		/**
		 * For names "a,b,c" three rows are pushed: (a, 0), (b, 1), (c, 2). Calling pushOutput
		 * after each pair is what turns the two values into a row.
		 */
		public void execute(Caller caller) throws DataException {
			String[] names = caller.getInput("names").split(",");
			for (int i = 0; i < names.length; i++) {
				caller.setOutput("sps:name", names[i]);
				caller.setOutput("sps:index", "" + i);
				caller.pushOutput();
			}
		}
	}

	/** Calls testrows through its caller: callForResults, then run with a listener. */
	public static class OuterOp implements Operation {
		/**
		 * callForResults leaves the first result row in the output item and returns only the rest.
		 * For "a,b,c", first is "a" and rest is "2c": two rows, the second being c. For "d" the
		 * result is "0d". The listener given to run appends each row's sps:name to heard#, so
		 * "x,y" yields two heard values.
		 */
		public void execute(Caller caller) throws DataException {
			ProcedureCaller pc = (ProcedureCaller) caller;
			ColumnInfo in = pc.newItem();
			in.setValue("names", "a,b,c");
			ColumnInfo[] rest = pc.callForResults("testrows", in);
			caller.setOutput("first", pc.getOutputItem().getValue("sps:name"));
			caller.setOutput("rest", rest.length + rest[1].getValue("sps:name"));
			in.setValue("names", "d");
			caller.setOutput("single", pc.callForResults("testrows", in).length + pc.getOutputItem().getValue("sps:name"));
			Hashtable options = new Hashtable();
			options.put("names", "x,y");
			pc.run(new RowsOp(), options, row -> pc.getOutputItem().setValue("heard#", row.getValue("sps:name")));
			caller.pushOutput();
		}
	}

	static Vector run(String body, Hashtable params) throws Exception {
		// Copying BuiltinFunctions.functions into a new Hashtable keeps the two test operations
		// out of the shared table.
		Hashtable f = new Hashtable(BuiltinFunctions.functions);
		f.put("testrows", RowsOp.class);
		f.put("outer", OuterOp.class);
		ScriptSession s = new ScriptSession("bob", null, f);
		ResultListener l = new ResultListener(s.getEngine(), false);
		s.setListener(l);
		// A null params is replaced by an empty table before the session gets it.
		s.setParameters(params == null ? new Hashtable() : params);
		ScriptLoader pc = new ScriptLoader(null);
		// Callers pass only the inner keywords. Nested rsb:script elements inside the body then
		// act as method sections.
		pc.prepare(null, "t.rsb", "<rsb:script>" + body + "</rsb:script>", null, null);
		pc.run(s.getContext());
		// The listener holds every item the script pushed, in push order.
		return l.getResults();
	}

	static String v(Vector rows, int i, String name) throws Exception {
		// The Vector holds untyped rows, hence the cast. Tests check absent values with
		// assertNull.
		return ((ColumnInfo) rows.get(i)).getValue(name);
	}

	/**
	 * Puts x into the parameters, stores the expression's value in out.v and returns it from the
	 * single pushed row. Any error in the expression escapes to the caller.
	 */
	static String one(String expr, String x) throws Exception {
		Hashtable p = new Hashtable();
		p.put("x", x);
		return v(run("<rsb:set attr=out.v value=\"" + expr + "\"/><rsb:push item=out/>", p), 0, "v");
	}

	@Test
	public void keywordsBuildThePushedItems() throws Exception {
		Hashtable p = new Hashtable();
		p.put("List", "Tasks");
		p.put("cols", "a,b");
		// _input.list and [_input.LIST] both find the parameter stored as "List", so input names
		// match without regard to case.
		Vector rows = run("<!-- c --><rsb:check attr=_input.list><rsb:set attr=d.list value=[_input.LIST]/>"
				+ "<rsb:else><rsb:set attr=d.list value=none/></rsb:else></rsb:check>"
				+ "<rsb:check attr=_input.missing><rsb:set attr=d.bad value=1/><rsb:else><rsb:set attr=d.else value=yes/></rsb:else></rsb:check>"
				+ "<rsb:equals attr=d.list value=Tasks><rsb:set attr=d.eq value=1/></rsb:equals>"
				+ "<rsb:enum list=\"[_input.cols]\" separator=\",\"><rsb:set item=d attr=col# value=[_value]/></rsb:enum>"
				+ "<rsb:enum attr=d.col><rsb:set item=d attr=idx#[_index] value=\"[_value]!\"/></rsb:enum>"
				+ "<rsb:set attr=src.sps:title value=T/><rsb:map from=src to=d map=\"* = sps:*\"/>"
				+ "<rsb:push item=d/><rsb:unset item=d/><rsb:set attr=d.z value=2/><rsb:push item=d/>", p);
		// Two pushes give two rows. The unset between them empties d, so the second row holds only
		// z.
		assertEquals(2, rows.size());
		ColumnInfo d = (ColumnInfo) rows.get(0);
		assertEquals("Tasks", d.getValue("list"));
		assertEquals("yes", d.getValue("else"));
		assertNull(d.getValue("bad"));
		assertEquals("1", d.getValue("eq"));
		// col# appends one value per enumerated entry, so "a,b" gives a count of 2.
		assertEquals(2, d.getCount("col"));
		// The second enum walks d.col with a one-based _index: a goes to idx#1 as "a!", and b goes
		// to idx#2 as "b!".
		assertEquals("b!", d.getValue("idx#2"));
		// The map "* = sps:*" takes src's sps:title and stores it in d without the prefix, giving
		// title = T.
		assertEquals("T", d.getValue("title"));
		assertNull(v(rows, 1, "list"));
		assertEquals("2", v(rows, 1, "z"));
		try {
			// rsb:else placed inside rsb:set raises a RuleException whose code is the keyword's
			// name.
			run("<rsb:set attr=a.b value=c><rsb:else/></rsb:set>", null);
			fail();
		} catch (RuleException e) {
			assertEquals("rsb:else", e.getCode());
		}
	}

	@Test
	public void throwReachesTheCallerAndCatchCatchesIt() throws Exception {
		try {
			// _input.a is missing, so it expands to an empty string and the message keeps both
			// spaces: "Both  needed.".
			run("<rsb:throw code=500 desc=\"Both [_input.a] needed.\"/>", null);
			fail();
		} catch (QueryException e) {
			assertEquals("500", e.getCode());
			assertEquals("Both  needed.", e.getMessage());
		}
		// A catch with code "*" takes any error, here the unknown operation.
		Vector rows = run("<rsb:call op=nosuchop><rsb:catch code=\"*\"><rsb:set attr=e.caught value=1/><rsb:push item=e/></rsb:catch></rsb:call>", null);
		assertEquals("1", v(rows, 0, "caught"));
		try {
			// testrows runs without a names input. The catch for code "other" doesn't take the
			// resulting error, so it leaves run with code rsb:call.
			run("<rsb:call op=testrows><rsb:catch code=\"other\"><rsb:push/></rsb:catch></rsb:call>", null);
			fail();
		} catch (QueryException e) {
			assertEquals("rsb:call", e.getCode());
		}
	}

	@Test
	public void methodSectionsFollowXHttpMethod() throws Exception {
		String s = "<rsb:set attr=o.all value=1/><rsb:script method=GET><rsb:set attr=o.m value=get/></rsb:script>"
				+ "<rsb:script method=\"POST\"><rsb:set attr=o.m value=post/></rsb:script><rsb:push item=o/>";
		Hashtable p = new Hashtable();
		// The @x-http-method parameter picks which method section runs. With no parameter at all
		// the GET section runs, as the second assertion shows.
		p.put("@x-http-method", "POST");
		assertEquals("post", v(run(s, p), 0, "m"));
		assertEquals("get", v(run(s, null), 0, "m"));
	}

	@Test
	public void infoModeReportsTheScriptAndItsParameters() throws Exception {
		Hashtable p = new Hashtable();
		// With @info set, the script body isn't run: the throw in its GET section never fires.
		// Instead the listener gets one row for the script and one row per attr or input
		// declaration.
		p.put("@info", "1");
		Vector rows = run("<rsb:info title=Lists description=\"All lists.\"><attr name=ID xs:type=int key=true readonly=true desc=Id other:x=y/>"
				+ "<input name=Title description=Mask default=a required=false/></rsb:info>"
				+ "<rsb:script method=GET><rsb:throw code=1 desc=ran/></rsb:script><rsb:script method=POST/>", p);
		assertEquals(3, rows.size());
		assertEquals("Lists", v(rows, 0, "info:name"));
		assertEquals("All lists.", v(rows, 0, "info:description"));
		// info:methods lists the method sections in document order.
		assertEquals("GET,POST", v(rows, 0, "info:methods"));
		assertEquals("ID", v(rows, 1, "info:name"));
		// attr declarations are reported as OUTPUT and input declarations as INPUT. An attribute
		// with a foreign prefix, such as other:x, is copied through as it is.
		assertEquals("OUTPUT", v(rows, 1, "info:type"));
		assertEquals("int", v(rows, 1, "info:datatype"));
		assertEquals("true", v(rows, 1, "info:iskey"));
		assertEquals("true", v(rows, 1, "info:isreadonly"));
		assertEquals("Id", v(rows, 1, "info:description"));
		assertEquals("y", v(rows, 1, "other:x"));
		assertEquals("INPUT", v(rows, 2, "info:type"));
		assertEquals("a", v(rows, 2, "info:default"));
		assertEquals("false", v(rows, 2, "info:required"));
	}

	@Test
	public void formattersInExpressions() throws Exception {
		assertEquals("AB", one("[x | toupper()]", "ab"));
		// rfind('/') gives the index of the last slash, and add() with no argument adds one.
		// substring therefore starts just past that slash and leaves the file name f.txt.
		assertEquals("f.txt", one("[x | substring([x | rfind('/') | add()])]", "http://s/a/f.txt"));
		assertEquals("none", one("[y | def('none')]", "q"));
		assertEquals("q", one("[x | def('none')]", "q"));
		assertEquals("def", one("[x | substring(3)]", "abcdef"));
		// A start index past the end gives an empty string rather than an error.
		assertEquals("", one("[x | substring(9)]", "abc"));
		// The separator is normalized to a backslash, so the check holds whichever separator
		// pathcombine uses on this platform.
		assertEquals("a\\b", one("[x | pathcombine('b')]", "a").replace('/', '\\'));
		assertEquals("true", one("[x | contains('b')]", "abc"));
		assertEquals("hi", one("[x | base64decode()]", "aGk="));
		assertEquals("bold", one("[x | striphtml()]", "<b>bold</b>"));
		try {
			one("[x | nosuch()]", "a");
			fail();
		} catch (QueryException e) {
			// An unknown formatter fails with a message naming it. A non-numeric input to add
			// fails with code "add".
			assertTrue(e.getMessage().contains("nosuch"));
		}
		try {
			one("[x | add()]", "abc");
			fail();
		} catch (QueryException e) {
			assertEquals("add", e.getCode());
		}
	}

	@Test
	public void matchExactGlobRegexAndFallback() throws Exception {
		String m = "<rsb:match type=%s value=\"[_input.x]\" pattern=\"%s\"><rsb:set attr=o.r value=yes/>"
				+ "<rsb:else><rsb:set attr=o.r value=no/></rsb:else></rsb:match><rsb:push item=o/>";
		Hashtable p = new Hashtable();
		p.put("x", "report.txt");
		// Each case fills the same template: type and pattern go into the two %s slots, and the x
		// parameter "report.txt" is matched against them.
		assertEquals("yes", v(run(String.format(m, "exact", "report.txt"), p), 0, "r"));
		assertEquals("no", v(run(String.format(m, "exact", "report"), p), 0, "r"));
		assertEquals("yes", v(run(String.format(m, "glob", "*.txt"), p), 0, "r"));
		assertEquals("no", v(run(String.format(m, "glob", "*.csv"), p), 0, "r"));
		assertEquals("yes", v(run(String.format(m, "regex", "^rep.*t$"), p), 0, "r"));
		try {
			// A type other than exact, glob or regex is rejected with a RuleException coded
			// rsb:match.
			run(String.format(m, "fuzzy", "x"), p);
			fail();
		} catch (RuleException e) {
			assertEquals("rsb:match", e.getCode());
			assertTrue(e.getMessage().contains("'exact', 'glob' or 'regex'"));
		}
	}

	@Test
	public void callRunsTheBodyOncePerRow() throws Exception {
		Hashtable p = new Hashtable();
		p.put("other", "x");
		Vector rows = run("<rsb:set attr=in.names value=\"a,b,c\"/>"
				+ "<rsb:call op=TestRows in=\"_input,in\" output=out ignoreprefix=sps>"
				+ "<rsb:set attr=tag value=\"[name]-[index]\"/><rsb:push/></rsb:call>", p);
		// The body runs once per result row, and each bare rsb:push pushes the output item. Three
		// names therefore give three rows, and the second is tagged b-1.
		assertEquals(3, rows.size());
		assertEquals("c", v(rows, 2, "name"));
		assertEquals("b-1", v(rows, 1, "tag"));
		try {
			// An unknown op fails with code rsb:call and a message naming the op.
			run("<rsb:call op=nosuchop/>", null);
			fail();
		} catch (QueryException e) {
			assertEquals("rsb:call", e.getCode());
			assertTrue(e.getMessage().contains("nosuchop"));
		}
	}

	@Test
	public void operationsCallOperationsThroughTheirCaller() throws Exception {
		// The bare push inside rsb:call pushes OuterOp's single output row.
		Vector rows = run("<rsb:call op=outer><rsb:push/></rsb:call>", null);
		assertEquals("a", v(rows, 0, "first"));
		assertEquals("2c", v(rows, 0, "rest"));
		assertEquals("0d", v(rows, 0, "single"));
		// The listener set heard# twice, once per row of "x,y", so the second value, y, sits at
		// heard#2.
		assertEquals(2, ((ColumnInfo) rows.get(0)).getCount("heard"));
		assertEquals("y", v(rows, 0, "heard#2"));
	}
}

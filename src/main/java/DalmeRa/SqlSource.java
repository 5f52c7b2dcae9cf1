/*
 * Splits the whole statement into tokens once, in the constructor, into two parallel lists of text
 * and type; the grammar methods then walk a single cursor forward through them with peek, isNext,
 * accept, expect and next, and never move it back. readSelect and readTableDefinition are
 * recursive-descent readers built on readName, readExpression and readCriteria. Table names go
 * into names as they are read, and each @parameter expression goes into parameters, so a caller
 * can bind values after parsing. Every syntax error comes from error, which quotes the token at
 * the cursor and the full SQL.
 */
package DalmeRa;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The SQL text of one statement split into tokens and read front to back by the grammar below.
 * It records every table the statement names (names: table name to its alias) and every
 * @parameter met, so SqlQuery can bind their values later.
 */
public class SqlSource {

  /**
   * Type tags, one per token; the tokenizer adds them and isNext, name and readExpression decide
   * by them.
   */
  public static final char IDENT = 'i';
  public static final char QUOTED = 'q';
  public static final char NUMBER = 'n';
  public static final char STRING = 's';
  public static final char PARAM = 'p';
  public static final char SYMBOL = 'o';

  /**
   * Kept whole for error messages and for SqlQuery.toSql.
   */
  String sql;
  /**
   * tokens.get(i) always has the type types.get(i); add is the only place either list grows.
   */
  private List<String> tokens = new ArrayList<String>();
  private List<Character> types = new ArrayList<Character>();
  /**
   * Index of the next unread token; once it reaches tokens.size(), peek gives "" and peekType
   * gives ' '.
   */
  private int pos = 0;
  public Hashtable<String, String> names = new Hashtable<String, String>();
  public List<Expression> parameters = new ArrayList<Expression>();

  public SqlSource(String sql) throws QueryException {
    this.sql = sql;
    int i = 0;
    int n = sql.length();
    while( i < n ) {
      char c = sql.charAt(i);
      if( Character.isWhitespace(c) ) {
        i++;
      }
      else if( c == '\'' ) {
        // A doubled quote inside a string stands for one quote: 'it''s' becomes the STRING token
        // it's, without its outer quotes.
        StringBuilder sb = new StringBuilder();
        i++;
        while( true ) {
          if( i >= n )
            throw new QueryException("parse", "Unterminated string in: " + sql);
          if( sql.charAt(i) == '\'' ) {
            if( i + 1 < n && sql.charAt(i + 1) == '\'' ) {
              sb.append('\'');
              i += 2;
              continue;
            }
            i++;
            break;
          }
          sb.append(sql.charAt(i++));
        }
        add(sb.toString(), STRING);
      }
      else if( c == '[' || c == '"' || c == '`' ) {
        // The name runs to the first closing character, and everything between is kept as it is,
        // so [Order Date] gives the QUOTED token Order Date.
        char close = c == '[' ? ']' : c;
        int end = sql.indexOf(close, i + 1);
        if( end < 0 )
          throw new QueryException("parse", "Unterminated identifier in: " + sql);
        add(sql.substring(i + 1, end), QUOTED);
        i = end + 1;
      }
      else if( Character.isDigit(c) || ( c == '.' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)) ) ) {
        int start = i;
        while( i < n && ( Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.' ) )
          i++;
        add(sql.substring(start, i), NUMBER);
      }
      else if( c == '@' || Character.isLetter(c) || c == '_' || c == '#' ) {
        // A leading @ marks a parameter and is dropped from the token: @id is stored as id with
        // type PARAM. Letters, digits, _, # and @ may follow inside a word.
        int start = i++;
        while( i < n && ( Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '#' || sql.charAt(i) == '@' ) )
          i++;
        String word = sql.substring(start, i);
        add(c == '@' ? word.substring(1) : word, c == '@' ? PARAM : IDENT);
      }
      else {
        // Two-character operators are tried first so that <= is not split into < and =.
        String two = i + 1 < n ? sql.substring(i, i + 2) : "";
        if( two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=") ) {
          add(two, SYMBOL);
          i += 2;
        }
        else if( "=<>(),.*;+-".indexOf(c) >= 0 ) {
          add(String.valueOf(c), SYMBOL);
          i++;
        }
        else {
          throw new QueryException("parse", "Unexpected character '" + c + "' in: " + sql);
        }
      }
    }
  }

  private void add(String token, char type) {
    tokens.add(token);
    types.add(type);
  }

  /**
   * Trailing semicolons are skipped, moving the cursor, so "SELECT 1;;" still counts as fully
   * read.
   */
  public boolean atEnd() {
    while( pos < tokens.size() && types.get(pos) == SYMBOL && tokens.get(pos).equals(";") )
      pos++;
    return pos >= tokens.size();
  }

  public String peek() {
    return pos < tokens.size() ? tokens.get(pos) : "";
  }

  public char peekType() {
    return pos < types.size() ? types.get(pos) : ' ';
  }

  /** True when the next token is the given keyword or symbol (keywords ignore case). */
  public boolean isNext(String word) {
    // STRING and QUOTED tokens never match, so 'FROM' and [FROM] are read as a value and a name,
    // not as the keyword.
    return pos < tokens.size() && types.get(pos) != STRING && types.get(pos) != QUOTED && tokens.get(pos).equalsIgnoreCase(word);
  }

  public boolean accept(String word) {
    if( isNext(word) ) {
      pos++;
      return true;
    }
    return false;
  }

  public void expect(String word) throws QueryException {
    if( !accept(word) )
      throw error("'" + word + "' expected");
  }

  public String next() throws QueryException {
    if( pos >= tokens.size() )
      throw error("Unexpected end of statement");
    return tokens.get(pos++);
  }

  /** Reads a plain or quoted name. */
  public String name() throws QueryException {
    char t = peekType();
    if( t != IDENT && t != QUOTED )
      throw error("A name was expected");
    return next();
  }

  /** A name, "schema.name" or "alias.name"; quoted parts lose their quotes. */
  public String readName() throws QueryException {
    String name = name();
    // A dot joins parts only when a non-symbol follows it: a.[b] reads as a.b, while t.* stops at
    // t and leaves the dot unread.
    while( isNext(".") && pos + 1 < tokens.size() && types.get(pos + 1) != SYMBOL ) {
      pos++;
      name = name + "." + name();
    }
    return name;
  }

  /**
   * Each word is wrapped in commas so that a lookup of ,OR, cannot match inside ,ORDER,.
   */
  private static final String KEYWORDS = ",FROM,WHERE,SET,VALUES,SELECT,AND,OR,NOT,ORDER,GROUP,";

  private String readAlias() throws QueryException {
    if( accept("AS") )
      return name();
    // A bare word that is not in KEYWORDS is taken as an alias: in FROM t x WHERE, x is the alias,
    // and in FROM t WHERE nothing is taken.
    if( peekType() == QUOTED || ( peekType() == IDENT && KEYWORDS.indexOf("," + peek().toUpperCase() + ",") < 0 ) )
      return next();
    return null;
  }

  /** The table of a statement: [schema.]name [[AS] alias]. */
  public void readTable(TableInfo table) throws QueryException {
    String name = readName();
    // Only the last dot separates the schema: a.b.c gives schema a.b and table c.
    int dot = name.lastIndexOf('.');
    if( dot > 0 ) {
      table.schemaName = name.substring(0, dot);
      name = name.substring(dot + 1);
    }
    table.tableName = name;
    String alias = readAlias();
    // A table without an alias is mapped to its own name, so lookups in names always find a value.
    table.tableAliases.put(name, alias == null ? name : alias);
    names.put(name, alias == null ? name : alias);
  }

  /** SELECT item, ... [FROM table [WHERE condition]]. */
  public SelectQuery readSelect() throws Exception {
    expect("SELECT");
    SelectQuery query = new SelectQuery();
    query.operation = "SELECT";
    do {
      query.columns.add(readSelectColumn());
    } while( accept(",") );
    if( accept("FROM") )
      readTable(query);
    if( accept("WHERE") )
      query.criteria = readCriteria();
    return query;
  }

  private SelectColumn readSelectColumn() throws Exception {
    if( accept("*") )
      return new SelectColumn("*");
    Expression e = readExpression();
    String alias = readAlias();
    SelectColumn column;
    // SizedExpression is a FormulaExpression, so a SUBSTRING call also becomes a ComputedColumn;
    // without an alias, its SQL text is its name.
    if( e instanceof FormulaExpression ) {
      column = new ComputedColumn(alias == null ? e.toSql() : alias, (FormulaExpression) e);
    }
    else if( e instanceof ConstantValue ) {
      column = new SelectColumn(alias == null ? e.toSql() : alias);
      column.kind = ColumnKind.Constant;
      column.alias = column.name;
      column.value = (ConstantValue) e;
    }
    else if( e.kind == ValueKind.Column ) {
      column = new SelectColumn(e.name);
      if( alias != null )
        column.alias = alias;
    }
    else {
      // Only a @parameter reaches this point, since every other kind of expression is handled
      // above.
      throw error("A parameter can't be selected");
    }
    return column;
  }

  /** A column, @parameter, constant, or function call. */
  public Expression readExpression() throws Exception {
    char t = peekType();
    if( t == PARAM ) {
      // Each occurrence is recorded separately, so @id used twice appears twice and setParameters
      // binds both.
      Expression e = new Expression(ValueKind.Parameter, next());
      parameters.add(e);
      return e;
    }
    if( t == NUMBER || t == STRING )
      return constant(next(), t == NUMBER ? ValueKind.Number : ValueKind.String);
    // A minus is accepted only directly before a number literal: - 5 becomes the constant -5, and
    // -x is an error.
    if( accept("-") ) {
      if( peekType() != NUMBER )
        throw error("A number was expected");
      return constant("-" + next(), ValueKind.Number);
    }
    // Parentheses only group; the inner expression is returned without a node of its own.
    if( accept("(") ) {
      Expression e = readExpression();
      expect(")");
      return e;
    }
    if( t == IDENT && ( isNext("NULL") || isNext("TRUE") || isNext("FALSE") ) ) {
      String word = next().toLowerCase();
      return constant(word.equals("null") ? null : word, word.equals("null") ? ValueKind.Null : ValueKind.Bool);
    }
    // A function call is recognised by looking one token ahead for an opening parenthesis right
    // after the name.
    if( t == IDENT && pos + 1 < tokens.size() && tokens.get(pos + 1).equals("(") ) {
      String function = next();
      next();
      List<Expression> args = new ArrayList<Expression>();
      if( !accept(")") ) {
        do {
          args.add(readExpression());
        } while( accept(",") );
        expect(")");
      }
      // SUBSTRING(name, 1, 10) gives a SizedExpression of size 10; the text goes through
      // Double.parseDouble and is cast, so 10.7 also gives 10.
      Expression last = args.size() == 3 ? args.get(2) : null;
      if( function.equalsIgnoreCase("SUBSTRING") && last instanceof ConstantValue && last.kind == ValueKind.Number )
        return new SizedExpression(function, args, (int) Double.parseDouble(last.evaluate(null)));
      return new FormulaExpression(function, args);
    }
    // A keyword in value position, as in WHERE AND, fails here instead of being read as a column
    // name.
    if( t == IDENT && KEYWORDS.indexOf("," + peek().toUpperCase() + ",") >= 0 )
      throw error("A value was expected");
    return new Expression(ValueKind.Column, readName());
  }

  private static ConstantValue constant(String value, ValueKind kind) {
    ConstantValue c = new ConstantValue(value);
    c.kind = kind;
    return c;
  }

  /** condition [OR condition] with AND binding tighter and NOT tighter still. */
  public Criteria readCriteria() throws Exception {
    // Each loop builds a left-leaning tree: a OR b OR c becomes OR(OR(a, b), c).
    Criteria c = readAnd();
    while( accept("OR") )
      c = new Criteria("OR", c, readAnd());
    return c;
  }

  private Criteria readAnd() throws Exception {
    Criteria c = readNot();
    while( accept("AND") )
      c = new Criteria("AND", c, readNot());
    return c;
  }

  private Criteria readNot() throws Exception {
    if( accept("NOT") )
      return new Criteria("NOT", readNot(), null);
    if( accept("(") ) {
      Criteria c = readCriteria();
      expect(")");
      return c;
    }
    Expression left = readExpression();
    if( accept("IS") ) {
      boolean not = accept("NOT");
      expect("NULL");
      return new Criteria(left, not ? "IS NOT NULL" : "IS NULL", null, null);
    }
    // NOT after the operand is valid only before LIKE or IN; x NOT = 1 fails at the check below.
    String not = accept("NOT") ? "NOT " : "";
    if( accept("LIKE") )
      return new Criteria(left, not + "LIKE", readExpression(), null);
    if( accept("IN") ) {
      List<Expression> list = new ArrayList<Expression>();
      expect("(");
      do {
        list.add(readExpression());
      } while( accept(",") );
      expect(")");
      return new Criteria(left, not + "IN", null, list);
    }
    // The token is known to be a symbol, so this substring search matches only the comparison
    // operators; a comma or a parenthesis is not found in the list.
    if( not.length() > 0 || peekType() != SYMBOL || "= <> != < > <= >=".indexOf(peek()) < 0 )
      throw error("A comparison was expected");
    String op = next();
    return new Criteria(left, op, readExpression(), null);
  }

  /** CREATE TABLE name (column type[(size[, scale])] [NOT NULL | NULL] [PRIMARY KEY] [DEFAULT value] [AUTOINCREMENT | IDENTITY], ...). */
  public TableDefinition readTableDefinition() throws Exception {
    expect("CREATE");
    expect("TABLE");
    TableDefinition table = new TableDefinition();
    table.tableName = readName();
    // The created table is recorded under its own name, the same as an unaliased table in
    // readTable.
    names.put(table.tableName, table.tableName);
    expect("(");
    do {
      ColumnSpec c = new ColumnSpec();
      c.name = name();
      c.dataType = name();
      if( accept("(") ) {
        // Size and scale are read with Integer.parseInt, so VARCHAR(50) and DECIMAL(10, 2) parse.
        c.columnSize = Integer.parseInt(next());
        if( accept(",") )
          c.scale = Integer.parseInt(next());
        expect(")");
      }
      // Options may come in any order and may repeat; with both NULL and NOT NULL, the one written
      // last wins.
      while( !isNext(",") && !isNext(")") ) {
        if( accept("NOT") ) {
          expect("NULL");
          c.isNullable = false;
        }
        else if( accept("NULL") ) {
          c.isNullable = true;
        }
        else if( accept("PRIMARY") ) {
          expect("KEY");
          c.isKey = true;
        }
        else if( accept("DEFAULT") ) {
          // The default is evaluated at parse time with a null context, so DEFAULT 0 stores the
          // text 0.
          c.defaultValue = readExpression().evaluate(null);
        }
        else if( accept("AUTOINCREMENT") || accept("IDENTITY") ) {
          c.autoIncrement = true;
          // Arguments such as IDENTITY(1, 1) are skipped unread up to the closing parenthesis.
          if( accept("(") ) {
            while( !accept(")") )
              next();
          }
        }
        else {
          throw error("A column option was expected");
        }
      }
      table.columns.add(c);
    } while( accept(",") );
    expect(")");
    return table;
  }

  /**
   * Returns the exception instead of throwing it, so callers write throw error(...) and the
   * compiler sees that the branch ends.
   */
  public QueryException error(String message) {
    String near = pos < tokens.size() ? " near '" + tokens.get(pos) + "'" : " at the end";
    return new QueryException("parse", message + near + " in: " + sql);
  }
}

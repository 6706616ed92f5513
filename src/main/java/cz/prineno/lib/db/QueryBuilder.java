/*
 * Collects SQL text in a StringBuilder and its positional arguments in a separate list. Every
 * append or add changes that state in place and returns this, so calls can be chained. toString
 * gives the SQL and toArray the arguments in the order they were added, and that order must match
 * the order of the ? placeholders.
 */
package cz.prineno.lib.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Builder for an SQL query supporting query arguments
 */
public final class QueryBuilder {

  /**
   * The whole query accumulated.
   */
  private final StringBuilder query;
  /**
   * Accumulated query arguments.
   */
  private final List<String> params;

  /**
   * Constructor.
   * 
   * @param query
   *          the query accumulated.
   * @param params
   *          accumulated query arguments.
   */
  public QueryBuilder(StringBuilder query, List<String> params) {
    // Keeps the given objects themselves, so later appends also change the caller's StringBuilder
    // and list.
    this.query = query;
    this.params = params;
  }

  public QueryBuilder() {
    this(new StringBuilder(), new ArrayList<String>());
  }

  public StringBuilder getQuery() {
    return query;
  }

  public List<String> getParams() {
    return params;
  }

  public QueryBuilder append(String s) {
    query.append(s);
    return this;
  }

  public QueryBuilder append(StringBuilder s) {
    query.append(s);
    return this;
  }

  /**
   * Takes the nested builder's SQL and its arguments together, so the arguments stay aligned with
   * their placeholders: "a=?" with [x], then appending " AND b=?" with [y], gives [x, y].
   */
  public QueryBuilder append(QueryBuilder s) {
    query.append(s.getQuery());
    params.addAll(s.getParams());
    return this;
  }

  public QueryBuilder add(String s) {
    params.add(s);
    return this;
  }

  public QueryBuilder addAll(Collection<String> collection) {
    params.addAll(collection);
    return this;
  }

  public QueryBuilder addAll(String... strings) {
    return addAll(Arrays.asList(strings));
  }

  @Override
  public String toString() {
    return query.toString();
  }

  public String[] toArray() {
    return params.toArray(new String[params.size()]);
  }
}

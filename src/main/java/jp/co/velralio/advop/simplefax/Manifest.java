/*
 * Defines one custom permission name as a string constant for the rest of the app.
 */
package jp.co.velralio.advop.simplefax;

public final class Manifest {
  public static final class permission {
    public static final String SERVICE="jp.co.velralio.advop.programinfoservice.SERVICE";
  }
}

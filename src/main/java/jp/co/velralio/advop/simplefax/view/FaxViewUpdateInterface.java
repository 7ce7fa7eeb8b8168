/*
 * Single callback that view updaters implement to react to a changed fax setting value.
 */
package jp.co.velralio.advop.simplefax.view;

public interface FaxViewUpdateInterface {
    public abstract void onChangeFax(String value);
}

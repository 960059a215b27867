/*
 * Holds the storage permission-group name as a constant string.
 */
package bo.gob.ine.sice.eh2016;

public final class Manifest {
  public static final class permission_group {
    public static final String STORAGE="android.permission-group.STORAGE";
  }
}

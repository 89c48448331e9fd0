/*
 * Holds one permission name as a compile-time string constant.
 */
package great.hotel.idlegame.tycoon;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "great.hotel.idlegame.tycoon.permission.C2D_MESSAGE";
  }
}

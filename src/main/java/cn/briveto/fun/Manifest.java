package cn.briveto.fun;

/**  application ID：cn.briveto.fun   
*/
public final class Manifest {
  public static final class permission {
    /**
     * The permission name is the application ID cn.briveto.fun with a suffix added.
     */
    public static final String JPUSH_MESSAGE="cn.briveto.fun.permission.JPUSH_MESSAGE";
  }
}

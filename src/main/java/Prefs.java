/**
 * Holds one global static flag, suspended, which starts false.
 */
public class Prefs {

   public static boolean suspended = false;

}

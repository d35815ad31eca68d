/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package ng.gov.von;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ng.gov.von.permission.C2D_MESSAGE";
    }
}

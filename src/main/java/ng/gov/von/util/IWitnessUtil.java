/*
 * Maps media type codes 601 and 602 to 0 and 604 and 605 to 1; any other code, 603 among them,
 * also returns 0.
 */
package ng.gov.von.util;

public class IWitnessUtil {

    //Change MediaType to the corresponding iwitness type
    public static int getMediaType(int type) {
        switch (type) {
            case 601:
            case 602:
                return 0;
            case 604:
            case 605:
                return 1;
            default:
                return 0;
        }
    }

}

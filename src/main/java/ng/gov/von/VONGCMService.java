/*
 * Declares an empty class with no fields or methods.
 */
package ng.gov.von;

public class VONGCMService {
}

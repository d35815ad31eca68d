/*
 * Converts between news category URLs and the integer codes 1 to 6; both methods list the same six
 * URLs, so a known code maps to a URL and back to the same code.
 */
package ng.gov.von.util;

public class NewsCategory {
    /**
     * Matching ignores case but is otherwise exact, so any unlisted URL, even a listed one with a
     * trailing slash, gets code 1.
     */
    public static int codeForNewsCategory(String categoryURL) {
           int code = 1;
           if (categoryURL.equalsIgnoreCase("https://news.example")) {
               code = 1;
           } else if (categoryURL.equalsIgnoreCase("https://news.example/category/nigeria")) {
               code = 2;
           } else if (categoryURL.equalsIgnoreCase("https://news.example/category/business")) {
               code = 3;
           } else if (categoryURL.equalsIgnoreCase("https://news.example/category/africa")) {
               code = 4;
           } else if (categoryURL.equalsIgnoreCase("https://news.example/category/sports")) {
               code = 5;
           } else if (categoryURL.equalsIgnoreCase("https://news.example/category/world")) {
               code = 6;
           }
           return code;
    }

    /**
     * Codes outside 1 to 6, such as 0 or 7, fall back to the base URL, which is also the URL for
     * code 1.
     */
    public static String URLForNewsCategory(int category) {
        String url = "https://news.example";
        switch (category) {
            case 1:
                url = "https://news.example";
                break;
            case 2:
                url = "https://news.example/category/nigeria";
                break;
            case 3:
                url = "https://news.example/category/business";
                break;
            case 4:
                url = "https://news.example/category/africa";
                break;
            case 5:
                url = "https://news.example/category/sports";
                break;
            case 6:
                url = "https://news.example/category/world";
                break;
        }
        return url;
    }
}

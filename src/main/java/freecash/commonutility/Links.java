/*
 * Holds the social page links the app opens, a Facebook page link and a Twitter profile link, as
 * mutable public statics.
 */
package freecash.commonutility;

public class Links
{
  public static String facebookPageUrl = "fb://page/000000000000000";
  public static String twitterUrl = "https://twitter.com/example_account";
}

package amazon.boomerang.core;

/**
 * Support links for one product. The values are plain strings and are never parsed as URLs. The
 * bundle-based implementation reads each one from a boomerang.product.info.* key.
 */
public interface ProductInformation {

  /////////////////////////
  // Interface Functions //
  /////////////////////////

  /**
   * Returns the URL to the emergent issues feed for this product.
   *
   * @return The URL to the emergent issues feed for this product
   */
  public abstract String getProductEmergentIssuesFeedURL();

  /**
   * Returns the URL to the Error Quick List (ErQuiLi) for this product.
   *
   * @return The URL to the Error Quick List (ErQuiLi) for this product.
   */
  public abstract String getProductErrorQuickListURL();

  /**
   * Returns the FAQ URL for this product.
   *
   * @return The FAQ URL for this product
   */
  public abstract String getProductFAQURL();

  /**
   * Returns the home page URL for this product.
   *
   * @return The home page URL for this product
   */
  public abstract String getProductHomePageURL();

  /**
   * Returns the release notes URL for this product.
   *
   * @return The release notes URL for this product
   */
  public abstract String getProductReleaseNotesURL();

  /**
   * Returns the Support Forum URL for this product.
   *
   * @return The Support Forum URL for this product
   */
  public abstract String getProductSupportForumURL();

  /**
   * Returns the Support Policy URL for this product.
   *
   * @return The Support Policy URL for this product
   */
  public abstract String getProductSupportPolicyURL();

  /**
   * Returns the URL to the update feed for this product.
   *
   * @return The URL to the update feed for this product
   */
  public abstract String getProductUpdateFeedURL();

}

package amazon.ht2.mini.mom;

/**
 * Instances of this class represent artifact types, such as "jar" or "wsdl_include".
 */
public final class BrazilArtifactType {

  /*
   * The name of the artifact type.
   */
  private final String type;

  /**
   * Constructs this instance from a type name.
   */
  private BrazilArtifactType(String type) {
    super();
    this.type = type;
  }

  /**
   * Like BrazilPlatformType, any name is accepted and a new instance is built each time.
   */
  public static BrazilArtifactType getInstance(String type) {
    return new BrazilArtifactType(type);
  }

  /**
   * Indicates whether this object is equal to rhs.
   */
  @Override
  public boolean equals(Object rhs) {
    if (!(rhs instanceof BrazilArtifactType)) {
      return false;
    }
    BrazilArtifactType artifactType = (BrazilArtifactType) rhs;
    return this.type.equals(artifactType.type);
  }

  /**
   * Returns the hash code for this class.
   */
  @Override
  public int hashCode() {
    return this.type.hashCode();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return this.getClass().getName() + ": type=" + type;
  }
}

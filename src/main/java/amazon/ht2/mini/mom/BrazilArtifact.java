/*
 * An immutable value for one artifact of a package, identified by its package identifier, name,
 * type, extension and path. Outside code can obtain instances only through the static factory.
 * Equality, hashing and the string form all use the same five fields, so artifacts built from
 * equal parts behave as the same key in maps and sets.
 */
package amazon.ht2.mini.mom;

/**
 * Instances of this class model artifacts on the package master.
 */
public final class BrazilArtifact {

  /**
   * Every field must be non-null, because equals and hashCode call methods on each one.
   */
  private final String artifactPath;
  private final String extension;
  private final String name;
  private final BrazilPackageIdentifier packageIdentifier;
  private final BrazilArtifactType type;

  /*
   * Private, use getArtifact() to get an instance.
   */
  private BrazilArtifact(BrazilPackageIdentifier packageIdentifier,
                         String name,
                         BrazilArtifactType type, 
                         String extension,
                         String artifactPath) {
    this.packageIdentifier = packageIdentifier;
    this.name = name;
    this.type = type;
    this.extension = extension;
    this.artifactPath = artifactPath;
  }

  /**
   * Builds a new instance on every call, with no interning, so artifacts must be compared with
   * equals rather than ==.
   */
  public static BrazilArtifact getArtifact(BrazilPackageIdentifier packageIdentifier,
                                           String name,
                                           BrazilArtifactType type, 
                                           String extension,
                                           String artifactPath) {
    return new BrazilArtifact(packageIdentifier,name,type,
                              extension, artifactPath);
  }

  // overrides Object.equals
  @Override
  public boolean equals(Object rhs) {
    // instanceof is false for null, so equals(null) returns false without a separate check; the
    // class is final, so no subclass can make equality asymmetric.
    if (!(rhs instanceof BrazilArtifact)) {
      return false;
    }
    BrazilArtifact artifact = (BrazilArtifact) rhs;
    // The && chain stops at the first field that differs, reading the other side through its
    // getters.
    return packageIdentifier.equals(artifact.getPackageIdentifier()) &&
           name.equals(artifact.getName()) &&
           type.equals(artifact.getType()) &&
           extension.equals(artifact.getExtension()) &&
           artifactPath.equals(artifact.getArtifactPath());
  }

  public String getArtifactPath() {
    return artifactPath;
  }

  public String getExtension() {
    return extension;
  }

  public String getName() {
    return name;
  }

  public BrazilPackageIdentifier getPackageIdentifier() {
    return packageIdentifier;
  }

  public BrazilArtifactType getType() {
    return type;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Summing keeps this consistent with equals, and int overflow just wraps. The sum ignores
    // which field holds which hash, so swapping name and extension values gives the same hash code
    // but unequal objects.
    return packageIdentifier.hashCode() +
           name.hashCode() +
           type.hashCode() + 
           extension.hashCode() + 
           artifactPath.hashCode();
  }

  /*
   * (non-Javadoc)
   *
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // getClass is used, and since the class is final it always prints the fully qualified
    // BrazilArtifact name.
    return this.getClass().getName() + ": package=" + getPackageIdentifier() +
      ", name=" + getName() + ", type=" + getType() + ", ext=" + 
      getExtension() + ", path=" + getArtifactPath();
  }
}

package com.amazon.brazil.common;

/**
 * A dependency declared in a package version's build configuration file.
 */
public class Dependency {
  private final DependencyType dependencyType;

  public Dependency(DependencyType dependencyType) {
    this.dependencyType = dependencyType;
  }

  public DependencyType getDependencyType() {
    return dependencyType;
  }
}

/*
 * Reads a package's Config file into a read-only record of the package's identifier, its jar
 * artifacts and its dependencies. parseConfig decodes the stream as ISO-8859-1 and hands it to
 * EventBasedPropertyListParser. The parser calls the nested handler once per string value,
 * together with that value's key path. The handler sorts each value into the interface, a target
 * jar, a built jar or a dependency. Artifacts take the package identifier as it stands when their
 * entry arrives, so any target seen before the interface entry gets a null identifier.
 */
package amazon.ht2.mini.trails.core;

import amazon.cheetah.core.ContextEventHandlerBaseImpl;
import amazon.cheetah.core.EventBasedPropertyListParser;
import amazon.cheetah.core.PropertyListParseException;
import amazon.ht2.mini.mom.BrazilArtifact;
import amazon.ht2.mini.mom.BrazilArtifactType;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class BootstrapPackageConfig {

	public static BootstrapPackageConfig parseConfig(
			String packageName,
			InputStream is) throws PropertyListParseException {
		// ISO-8859-1 maps every byte to exactly one character, so decoding itself cannot fail on
		// unexpected bytes.
		InputStreamReader isr = new InputStreamReader(is,Charset.forName("ISO-8859-1"));
		PackageConfigurationEventHandler handler =  new PackageConfigurationEventHandler();

		EventBasedPropertyListParser parser = new EventBasedPropertyListParser(isr,packageName,handler);
		parser.parseInput();
		// The handler is discarded after this call, so the unmodifiable views made by the
		// constructor are the only handles left on its lists.
		return new BootstrapPackageConfig(handler.getPackageIdentifier(),handler.getArtifacts(), handler.getDependencies());
	}

	private final List<BrazilArtifact> artifacts;
	private final List<BrazilPackageIdentifier> dependencies;
	private final BrazilPackageIdentifier packageIdentifier;

	private BootstrapPackageConfig(
			BrazilPackageIdentifier packageIdentifier,
			List<BrazilArtifact> artifacts,
			List<BrazilPackageIdentifier> dependencies) {
		this.packageIdentifier = packageIdentifier;
		this.artifacts = Collections.unmodifiableList(artifacts);
		this.dependencies = Collections.unmodifiableList(dependencies);
	}

	public List<BrazilArtifact> getArtifacts() {
		return artifacts;
	}

	public List<BrazilPackageIdentifier> getDependencies() {
		return dependencies;
	}

	public BrazilPackageIdentifier getPackageIdentifier() {
		return packageIdentifier;
	}

	/**
	 * EventHandler implementation to use to parse Config files
	 */
	private static final class PackageConfigurationEventHandler extends ContextEventHandlerBaseImpl {

		private final List<BrazilPackageIdentifier> dependencies;
		private final List<BrazilArtifact> artifacts;
		private BrazilPackageIdentifier packageIdentifier = null;
		private static final BrazilArtifactType JAR_TYPE = BrazilArtifactType.getInstance("jar");

		public List<BrazilArtifact> getArtifacts() {
			return artifacts;
		}

		public List<BrazilPackageIdentifier> getDependencies() {
			return dependencies;
		}

		public BrazilPackageIdentifier getPackageIdentifier() {
			return packageIdentifier;
		}

		private PackageConfigurationEventHandler() {
			this.artifacts = new ArrayList<BrazilArtifact>();
			this.dependencies = new ArrayList<BrazilPackageIdentifier>();
		}

		@Override
		public void valueString(String value,LinkedList<String> context){

			if(isInterfaceDeclaration(context))
				packageIdentifier=BrazilPackageIdentifier.getInstance(context.getFirst().substring("package.".length()),value);

			else if(isJavaLibraryTargetTypeDeclaration(context,value)){
				// For the context [package.Foo, targets, FooLib, type] and the value JavaLibrary,
				// the third element, FooLib, becomes the jar name.
				String targetName=context.get(2);
				artifacts.add(createJarArtifact(packageIdentifier,targetName));
			} else if(isThirdPartyBuiltJarDeclaration(context))
				artifacts.add(createJarArtifact(packageIdentifier,value));

			else if(isDependencyDeclaration(context))
				dependencies.add(BrazilPackageIdentifier.getInstance(context.getLast(),value));

		}

		private static BrazilArtifact createJarArtifact(BrazilPackageIdentifier pkgId, String builtJarName){
			// A built jar name of foo yields an artifact with the relative path lib/foo.jar.
			return BrazilArtifact.getArtifact(pkgId, builtJarName, JAR_TYPE, "jar", "lib/"+builtJarName+"."+"jar");
		}

		private static boolean isDependencyDeclaration(LinkedList<String> context) {
				// Any four-element path under dependencies matches: the last element is the
				// package name and the value is its version, and the third element is ignored.
				return (context.size() == 4) &&
					"dependencies".equals(context.get(1));
		}

		private static boolean isInterfaceDeclaration(LinkedList<String> context) {
			return (context.size() == 2) && "interfaces".equals(context.get(1));
		}

		private static boolean isJavaLibraryTargetTypeDeclaration(LinkedList<String> context,String value) {
			// The type value is compared case-insensitively, so JavaLibrary and javalibrary both
			// match.
			return (context.size() == 4) && "targets".equals(context.get(1)) && "type".equals(context.getLast())
				&& "javalibrary".equals(value.toLowerCase());
		}

		private static boolean isThirdPartyBuiltJarDeclaration(LinkedList<String> context) {
			return (context.size() == 4) && "targets".equals(context.get(1)) && "builtJars".equals(context.getLast());
		}

	}

}

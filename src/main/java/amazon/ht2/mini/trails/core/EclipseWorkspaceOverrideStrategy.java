/*
 * Resolves locations for locally overridden packages that are laid out as Eclipse projects. The
 * build path of such a package is its source override directory. Jar artifacts resolve to the
 * output folders listed in the project's .classpath file, and wsdl_include artifacts resolve to
 * that same package directory. Any other artifact type, and any failure to read .classpath, falls
 * back to the inherited WorkspaceOverrideStrategy behaviour.
 */
package amazon.ht2.mini.trails.core;

import amazon.ht2.mini.mom.BrazilArtifact;
import amazon.ht2.mini.mom.BrazilArtifactType;
import amazon.ht2.mini.mom.BrazilPackageIdentifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EclipseWorkspaceOverrideStrategy extends WorkspaceOverrideStrategy {

   @Override
	public String getBuildOverridePath(BrazilPackageIdentifier packageIdentifier,
		 TrailsWorkspace workspace, Log log) throws TrailsException {
      // In an Eclipse project, sources and build output share one project directory, so both
      // lookups return the same path.
      return getSourceOverridePath(packageIdentifier,workspace,log);
	}

	@Override
	public Collection<String> getArtifactPaths(BrazilArtifact targetArtifact,
		 TrailsBootstrap bootstrapper, Log log) throws TrailsException {
		// Jar artifacts are located through the output dirs in the Eclipse .classpath file
		if (targetArtifact.getType().equals(BrazilArtifactType.getInstance("jar"))) {
			// A missing, unreadable or malformed .classpath lands in the catch below instead of
			// failing the lookup.
			try {
				return getClassOutputDirs(targetArtifact,bootstrapper.getWorkspace(),log);
			} catch (Exception e) {
				// The .classpath file couldn't be read; try the default strategy.
				e.printStackTrace();
				log.debug("Encountered exception: "+e.getMessage());
				log.debug("Falling back on legacy behavior");
				return super.getArtifactPaths(targetArtifact, bootstrapper, log);
			}
		} else if (targetArtifact.getType().equals(BrazilArtifactType.getInstance(
			 "wsdl_include"))) {
			// Returns a one-element list holding the override directory of the artifact's package.
			return getWsdlIncludePath(targetArtifact, bootstrapper.getWorkspace(), log);
		} else {
			return super.getArtifactPaths(targetArtifact, bootstrapper, log);
		}
	}

	private Collection<String> getWsdlIncludePath(BrazilArtifact targetArtifact,
		 TrailsWorkspace workspace, Log log) throws TrailsException {
		String overridePath = getBuildOverridePath(targetArtifact.getPackageIdentifier(),workspace, log);
		List<String> retVal = new ArrayList<String>();
		retVal.add(overridePath);
		return retVal;
	}

	private Collection<String> getClassOutputDirs(BrazilArtifact targetArtifact,
		 TrailsWorkspace workspace,Log log) throws Exception {
		File javaProjectLocation = new File(getSourceOverridePath(targetArtifact
			 .getPackageIdentifier(),workspace,log), ".classpath");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// A .classpath that contains a DOCTYPE declaration makes parse throw, which sends the
		// caller to the fallback path.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setExpandEntityReferences(false);
		Document dom = factory.newDocumentBuilder().parse(javaProjectLocation);
		List<String> paths = new ArrayList<String>();
		NodeList cpeList = dom.getDocumentElement().getElementsByTagName("classpathentry");
		if (cpeList != null && cpeList.getLength() > 0) {
			for (int i = 0; i < cpeList.getLength(); i++) {
				Element el = (Element) cpeList.item(i);
				// Only output entries count. For example, kind="output" path="bin" in
				// /ws/Foo/.classpath gives /ws/Foo/bin/. Several output entries give several
				// paths, and none gives an empty list rather than the fallback.
				if ("output".equals(el.getAttribute("kind"))) {
					String outputPath = javaProjectLocation.getParent()+File.separator+el.getAttribute("path");
					// The trailing separator lets callers append file names directly.
					if(!(outputPath.endsWith(File.separator)||outputPath.endsWith("/")))outputPath+=File.separator;
					paths.add(outputPath);
				}
			}
		}
		return paths;
	}

}

package amazon.picobmds.util;

import amazon.picobmds.BMDSClientException;
import amazon.picobmds.BrazilPackageReleaseInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Note: This class is an internal artifact of the BMDSClient implementation. It
 * is not intended for general client use.
 * <p>
 * Utility class for parsing the response from BMDS.
 * </p>
 */
public class BMDSResponseUtil {

	private BMDSResponseUtil() {}

	/**
	 * Given the response input stream from the given url this method parses the
	 * xml response and returns a {@link BrazilPackageReleaseInfo} object. This
	 * method assumes that the response should have valid data and doesn't
	 * perform any validation on the data received in the response.
	 * 
	 * The url parameter is only used for generating error messages
	 * 
	 * @param url
	 * @param responseStream
	 * @return
	 * @throws BMDSClientException
	 */
	public static BrazilPackageReleaseInfo parsePackageVersionByVersionSetResponse(String url,
			InputStream responseStream) throws BMDSClientException
	{
		Reader reader = null;

		try {
			// This decodes with the platform default charset. Closing this reader in the finally
			// block also closes responseStream.
			reader = new InputStreamReader(responseStream);

			SAXReader saxReader = new SAXReader();
			// do not resolve external entities or DTDs from the response
			try {
				// If the parser refuses any of these features, parsing stops with
				// BMDSClientException rather than reading the response without them.
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (SAXException e) {
				throw new BMDSClientException("Unable to configure XML parser for BMDS response: "+ url);
			}
			Document doc = saxReader.read(reader);

			Element rootElem = doc.getRootElement();
			
			//handle error condition of PackageVersion not in BMDS
			if ("null".equals(rootElem.getName()))
			{
				throw new BMDSClientException("Error! PackageVersion not found at URL: "+ url);
			}

			// elementTextTrim returns null for a missing child element. The value is passed on as
			// it is, because no field is checked here.
			String branchCLN = rootElem.elementTextTrim("branchCLN");
			String branchName = rootElem.elementTextTrim("branchName");

			String majorVersionString = rootElem.elementTextTrim("majorVersionString");

			String packageName = rootElem.elementTextTrim("packageName");

			String packageVersionId = rootElem.elementTextTrim("packageVersionId");

			String releaseDate = rootElem.elementTextTrim("releaseDate");

			String releaseNotes = rootElem.elementText("releaseNotes");
			if (releaseNotes != null) {
				releaseNotes = releaseNotes.trim();
			}

			String requester = rootElem.elementTextTrim("requester");

			String sourceLocation = rootElem.elementTextTrim("sourceLocation");

			String versionSetName = rootElem.elementTextTrim("versionSetName");
			
			String yValue = rootElem.elementTextTrim("y");
			String zValue = rootElem.elementTextTrim("z");

			// The constructor takes the fields in a different order from how they are read: y and
			// z come right after the major version.
			BrazilPackageReleaseInfo version = new BrazilPackageReleaseInfo(packageName,
					majorVersionString, yValue, zValue,
					packageVersionId, versionSetName,branchName, branchCLN, sourceLocation, requester, 
					releaseDate, releaseNotes);

			return version;
		} catch (DocumentException e) {
			// Malformed or unreadable XML ends up here and is reported as BMDSClientException with
			// the url.
			throw new BMDSClientException("DocumentException while parsing BMDS response: "+ url);
		} finally {
			if (reader != null) {
				try {
					// Close failures are ignored so they cannot replace the returned value or an
					// exception already being thrown.
					reader.close();
				} catch (IOException e) {
					//do nothing
				}
			}
		}
	}

}

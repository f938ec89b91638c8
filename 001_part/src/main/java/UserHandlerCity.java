/*
 * SAX handler that prints a labelled line for each recognised element of a city description, such
 * as country, name, population, flux values, spectrum file and polygon coordinates. startElement
 * raises a flag for the matched element name. The next characters callback prints its trimmed text
 * under that flag's label and clears the flag. For polygons, the vertex count is reset at the
 * polygon start tag, counted per vertex, and printed at the polygon end tag.
 */
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class UserHandlerCity extends DefaultHandler {

	/**
	 * Each flag is set only in startElement and cleared by the first characters call that reads
	 * it, so it only marks text still awaited for an open element.
	 */
	boolean bCountry = false;
	boolean bShortCountry = false;
	boolean bName = false;
	boolean bShortName = false;
	boolean bPopulation = false;
	boolean bReflection = false;
	boolean bUplight = false;
	boolean bTotalFlux = false;
	boolean bFluxID = false;
	boolean bFile = false;
	boolean bPolygon = false;
	boolean bVertex = false;
	boolean bLatitude = false;
	boolean bLongitude = false;

	/**
	 * Counts the vertices of the current polygon; each polygon starts again from 0.
	 */
	int vertexcount = 0;

	/**
	 * Matches on qName with equalsIgnoreCase, so "Country" and "COUNTRY" both set bCountry.
	 * Unlisted elements change no state.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (qName.equalsIgnoreCase("country")) {
			bCountry = true;
		} else if (qName.equalsIgnoreCase("shortCountry")) {
			bShortCountry = true;
		} else if (qName.equalsIgnoreCase("name")) {
			bName = true;
		} else if (qName.equalsIgnoreCase("shortName")) {
			bShortName = true;
		} else if (qName.equalsIgnoreCase("population")) {
			bPopulation = true;
		} else if (qName.equalsIgnoreCase("reflection")) {
			bReflection = true;
		} else if (qName.equalsIgnoreCase("uplight")) {
			bUplight = true;
		} else if (qName.equalsIgnoreCase("totalPower")) {
			bTotalFlux = true;
		} else if (qName.equalsIgnoreCase("radiativeCharacteristics")) {
			bFluxID = true;
		} else if (qName.equalsIgnoreCase("file")) {
			bFile = true;
		} else if (qName.equalsIgnoreCase("polygon")) {
			bPolygon = true;
			// The reset here keeps each polygon's count separate: two polygons with 3 and 4
			// vertices print 3 and then 4, not 7.
			vertexcount = 0;
		} else if (qName.equalsIgnoreCase("vertex")) {
			bVertex = true;
		} else if (qName.equalsIgnoreCase("latitude")) {
			bLatitude = true;
		} else if (qName.equalsIgnoreCase("longitude")) {
			bLongitude = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equalsIgnoreCase("polygon")) {
			// The count holds only vertices whose text reached characters before this end tag.
			System.out.println("Number of vortices:" + vertexcount);
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// Only the first text chunk after a start tag is printed; later chunks find the flag
		// already cleared.
		String s = new String(ch, start, length).trim();

		// The else-if order means that when several flags are pending, the one tested first takes
		// the text and the others wait for the next chunk.
		if (bCountry) {
			System.out.println("Country: " + s);
			bCountry = false;

		} else if (bShortCountry) {
			System.out.println("Short Country: " + new String(ch, start, length).trim());
			bShortCountry = false;

		} else if (bName) {
			System.out.println("City name: " + new String(ch, start, length).trim());
			bName = false;

		} else if (bShortName) {
			System.out.println("Short city: " + new String(ch, start, length).trim());
			bShortName = false;

		} else if (bPopulation) {
			System.out.println("Population: " + new String(ch, start, length).trim());
			bPopulation = false;

		} else if (bReflection) {
			System.out.println("Reflection: " + new String(ch, start, length).trim());
			bReflection = false;

		} else if (bUplight) {
			System.out.println("Uplight: " + new String(ch, start, length).trim());
			bUplight = false;

		} else if (bTotalFlux) {
			System.out.println("Total flux: " + new String(ch, start, length).trim());
			bTotalFlux = false;

		} else if (bFluxID) {
			System.out.println("Flux ID: " + new String(ch, start, length).trim());
			bFluxID = false;

		} else if (bFile) {
			System.out.println("Spectrum: " + new String(ch, start, length).trim());
			bFile = false;

		} else if (bPolygon) {
			System.out.println("Polygon vortices:");
			bPolygon = false;

		} else if (bVertex) {
			// Counting happens on the vertex's first text chunk, usually whitespace before
			// latitude. A vertex that gets no such chunk passes its pending flag to the following
			// text.
			vertexcount++;
			System.out.println("");
			bVertex = false;

		} else if (bLatitude) {
			System.out.println("Latitude: " + new String(ch, start, length).trim());
			bLatitude = false;

		} else if (bLongitude) {
			System.out.println("Longitude: " + new String(ch, start, length).trim());
			bLongitude = false;

		}

	}

}

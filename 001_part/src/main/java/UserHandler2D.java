/*
 * Prints a spectrum-style XML file to standard output as the SAX parser walks it: the name, a
 * running count of keypoints, and each key and value on one tab-separated line. startElement
 * raises a flag for a recognised tag, and characters prints the next text it receives and clears
 * that flag, so the flags carry state between the two callbacks. The count keeps growing for the
 * whole parse.
 */
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class UserHandler2D extends DefaultHandler{

/**
 * Each flag is set by startElement and consumed by the next characters call.
 */
boolean 
   bName = false,
   bKeypoint = false,
   bKey = false,
   bValue = false;
   
    int count = 0;

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
                             throws SAXException {

        // Tag names are matched ignoring case.
        if(qName.equalsIgnoreCase("name")){
            bName = true;
        } else if (qName.equalsIgnoreCase("keypoint")) {
            bKeypoint = true;
        } else if (qName.equalsIgnoreCase("key")) {
            bKey = true;
        } else if (qName.equalsIgnoreCase("value")) {
            bValue = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
                throws SAXException {

        if (qName.equalsIgnoreCase("keypoint")) {
        }
    }

    @Override
    public void characters(char ch[], int start, int length)
                throws SAXException {

        // The flags are tested in this order and cleared after the first text chunk, so a text
        // split by the parser is printed only in part. A keypoint is counted on the whitespace
        // before its key, as in "<keypoint> <key>"; if no text comes between the two tags, the
        // key's own text is used up by the count and not printed.
        if(bName){
            System.out.println("Name: " + new String(ch, start, length).trim());
            bName = false;
        } else if (bKeypoint){
            count++;
            System.out.println("Count: " + count);
            bKeypoint = false;
        } else if (bKey){
            System.out.print(new String(ch, start, length).trim() + "\t");
            bKey = false;
        } else if (bValue){
            // The newline here ends the line that the key began with a tab.
            System.out.println(new String(ch, start, length).trim());
            bValue = false;
        }
    }

}

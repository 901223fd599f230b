package unnamed;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * An ordered sequence of values backed by a Vector.
 */
public final class JSONArray
{

    private Vector values;

    /**
     * Construct an empty JSONArray
     */
    public JSONArray()
    {
	 this.values = new Vector();
    }

    /**
     * Construct a JSONArray from a JSONTokener.
     * @param x A JSONTokener
     * @throws JSONException If there is a syntax error.
     */
    public JSONArray(JSONTokener x) throws JSONException
    {
	 this();
	 if (x.nextClean() != '[')
	    throw x.syntaxError("A JSONArray text must start with '['");

	 if (x.nextClean() != ']')
	    {
		 x.back();
		 for (;;)
		    {
			 // A comma where a value is expected stores null, so "[1,,2]" holds 1, null, 2.
			 if (x.nextClean() == ',')
			    {
				 x.back();
				 values.addElement(null); // Use a null to represent a missing element
			    }
			 else
			    {
				 x.back();
				 values.addElement(x.nextValue());
			    }
			 switch (x.nextClean())
			    {
			    case ',':
			    // A semicolon is accepted as a separator, and one trailing separator before ']' is
			    // allowed.
			    case ';':
				 if (x.nextClean() == ']')
				    {return;}
				 x.back();
				 break;
			    case ']':
				 return;
			    default:
				 throw x.syntaxError("Expected a ',' or ']'");
			    }
		    }
	    }
    }

    /**
     * Get the object value associated with an index.
     * @param index The index must be between 0 and size() - 1.
     * @return An object value.
     * @throws JSONException If there is no value for the index.
     */
    public final Object get(int index) throws JSONException
    {
	 Object object = index >= 0 && index < values.size() ? values.elementAt(index) : null;
	 // A stored null (missing element) fails the same way as an index out of range.
	 if (object == null) {throw new JSONException("JSONArray[" + index + "] not found.");}
	 return object;
    }

    /**
     * The length of the array.
     */
    public final int size() {return values.size();}

}

/*
 * Checks that a JSONArray built from a JSONTokener keeps values in order, holds a skipped element
 * as null, accepts semicolons and one trailing separator, and refuses text without both brackets
 * or with a colon.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.Test;

/** Job 15: JSONArray read from a JSONTokener. */
public class JSONArrayTest
{
  private static JSONArray read(String text)
  {
    return new JSONArray(new JSONTokener(text));
  }

  /**
   * The fail call throws an AssertionError, which the JSONException catch does not take, so the
   * test fails whenever the text is accepted.
   */
  private static void assertRefused(String text)
  {
    try
    {
      read(text);
      fail(text);
    }
    catch(JSONException expected)
    {
    }
  }

  private static void assertMissing(JSONArray array, int index)
  {
    try
    {
      array.get(index);
      fail("index " + index);
    }
    catch(JSONException expected)
    {
    }
  }

  @Test
  public void readsTheValuesInOrder()
  {
    JSONArray array = read("[1, \"two\", true]");
    assertEquals(3, array.size());
    assertEquals(Integer.valueOf(1), array.get(0));
    assertEquals("two", array.get(1));
    assertEquals(Boolean.TRUE, array.get(2));
    assertEquals(0, read("[]").size());
  }

  @Test
  public void aMissingElementIsHeldAsNullAndGetRefusesIt()
  {
    // The empty slot between the commas still counts toward size 3, yet get throws for it just as
    // for indexes past either end.
    JSONArray array = read("[1,,2]");
    assertEquals(3, array.size());
    assertEquals(Integer.valueOf(2), array.get(2));
    assertMissing(array, 1);
    assertMissing(array, 3);
    assertMissing(array, -1);
  }

  @Test
  public void takesSemicolonsAndOneTrailingSeparator()
  {
    JSONArray array = read("[1;2,3,]");
    assertEquals(3, array.size());
    assertEquals(Integer.valueOf(3), array.get(2));
    assertEquals(1, read("[1;]").size());
  }

  @Test
  public void refusesATextWithoutItsBrackets()
  {
    assertRefused("1, 2]");
    assertRefused("[1:2]");
    assertRefused("[1, 2");
  }
}

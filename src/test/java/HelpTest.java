/*
 * Walks the Help screens with Next, from the first one titled Colours through Calendar and Keys to
 * About. It then checks that Close returns to the calendar canvas both from the last screen and
 * straight from the first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpWalksTheInfoFormsWithNextAndCloseReturnsToTheCalendar() throws Exception {
        Phone phone = Phone.fresh();
        phone.choose(5);
        assertEquals(Messages.messages[14], phone.current().getTitle());
        assertEquals(Messages.messages[23] + "\n" + Messages.messages[24] + "\n" + Messages.messages[25] + "\n", phone.text());
        phone.choose(12);
        assertEquals(Messages.messages[20], phone.current().getTitle());
        assertTrue(phone.text().contains(Messages.messages[26]));
        phone.choose(12);
        assertEquals(Messages.messages[21], phone.current().getTitle());
        assertEquals(Messages.messages[27], phone.text());
        phone.choose(12);
        assertEquals(Messages.messages[22], phone.current().getTitle());
        assertTrue(((Form) phone.current()).get(0) instanceof ImageItem);
        // About starts with an image, and its text must end with the messages[3] line, after a
        // line that ends in a space and a version number.
        assertTrue(phone.text(), phone.text().matches("(?s).* 1\\.0\\.0\n.*" + Messages.messages[3]));
        phone.choose(11);
        assertSame(phone.midlet.controller, phone.current());

        phone.choose(5).choose(11);
        assertSame(phone.midlet.controller, phone.current());
    }
}

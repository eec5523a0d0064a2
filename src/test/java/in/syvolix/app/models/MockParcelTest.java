/*
 * Round-trips a Mock through a Bundle that is written to a Parcel and read back, the way it
 * travels between screens. It checks that plain fields, dates, the language map and the nested
 * MockSection list all come back.
 */
package in.syvolix.app.models;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mock handed to the analysis screen in a Bundle arrives whole. */
@RunWith(RobolectricTestRunner.class)
public class MockParcelTest {
    @Test
    public void mockSurvivesABundle() {
        HashMap<String, String> languages = new HashMap<>();
        languages.put("en", "English");
        // The arguments line up with the asserts below: in each MockSection the third, fourth and
        // fifth values land in positive_score, negative_score and no_of_questions. The sixth Mock
        // argument becomes pub_date and the ninth becomes mock_type.
        Mock mock = new Mock(7, 2, 180, "CAT Mock 7", new Date(1000), new Date(2000), true,
                Arrays.asList(new MockSection(1, "VARC", 3, 1, 24, 40), new MockSection(2, "QA", 3, 0, 22, 40)),
                1, languages);
        Bundle bundle = new Bundle();
        bundle.putParcelable("mock", mock);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // writeToParcel leaves the position at the end of the data, so without rewinding
        // readBundle would find nothing to read.
        parcel.setDataPosition(0);
        // The Bundle needs a class loader that can see the app's Mock class to rebuild it through
        // its CREATOR.
        Bundle read = parcel.readBundle(Mock.class.getClassLoader());
        Mock back = read.getParcelable("mock");

        assertEquals("CAT Mock 7", back.title);
        assertEquals(new Date(2000), back.pub_date);
        assertEquals(1, back.mock_type);
        assertEquals("English", back.languages.get("en"));
        // Index 1 is used so the check also proves the list's order survives, not just its first
        // element.
        MockSection section = back.sections.get(1);
        assertEquals("QA", section.title);
        assertEquals(3.0, section.positive_score, 0);
        assertEquals(0.0, section.negative_score, 0);
        assertEquals(22, section.no_of_questions);
    }
}

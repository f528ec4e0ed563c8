/*
 * Checks that logging in with a room code records that hotel in HotelHistory, read back through a
 * new HotelHistory on the application context.
 */
package com.altezo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

import standin.HostedTest;
import standin.Phone;

public class HotelHistoryTest extends HostedTest {

    @Test
    public void remoteScreenSavesTheHotelNameToTheHistory() {
        logIn("prevst01");
        HotelHistory history = new HotelHistory(Phone.app());
        // getHotels is awaited to be non-null before use, since the assertions below index into
        // the list it returns.
        Phone.await(() -> history.getHotels() != null);
        List<HotelHistory.HotelEntry> hotels = history.getHotels();
        // A single login must give exactly one entry.
        assertEquals(1, hotels.size());
        assertEquals("prevst01", hotels.get(0).hotelKey);
        assertEquals("Seaside Example Hotel", hotels.get(0).hotelName);
    }

    @Test
    public void hotelWithoutCredentialsIsSavedToo() {
        logIn("prevst02");
        HotelHistory history = new HotelHistory(Phone.app());
        Phone.await(() -> history.getHotels() != null);
        assertEquals("Harbour Example Inn", history.getHotels().get(0).hotelName);
    }
}

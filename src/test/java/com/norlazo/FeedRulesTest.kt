package com.norlazo

import com.google.gson.JsonParser
import com.norlazo.models.ChromeCastModel
import com.norlazo.models.ChromeCastStationModel
import com.norlazo.models.ColorsModel
import com.norlazo.models.menuItems.InternalWebMenuItemModel
import com.norlazo.models.menuItems.PlayerMenuItemModel
import com.norlazo.models.menuItems.SocialMenuItemModel
import com.norlazo.utils.AppColorHelper
import com.norlazo.utils.AppModelHelper
import com.norlazo.utils.MenuItemDeserialiser
import com.prinorel.core.utils.PreRollHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The rules that the start, the drawer and the pre-roll rest on. */
@RunWith(RobolectricTestRunner::class)
class FeedRulesTest {

    private fun parse(deserialiser: MenuItemDeserialiser, json: String) =
            deserialiser.deserialize(JsonParser.parseString(json), null, null)

    @Test
    fun menuItemDeserialiserMapsTypesNumbersPlayersAndFallsBack() {
        val deserialiser = MenuItemDeserialiser()
        val player = """{"title":"Live","pageType":"PLAYER","iconKey":"icon_radio","station":{"stationName":"A"}}"""
        assertEquals(0, (parse(deserialiser, player) as PlayerMenuItemModel).station.stationInd)
        assertEquals(1, (parse(deserialiser, player) as PlayerMenuItemModel).station.stationInd)
        val social = parse(deserialiser, """{"title":"S","pageType":"SOCIAL","iconKey":"icon_social","socialButtons":[{"title":"T","type":"SMS","moreInfo":"1"}]}""")
        assertEquals("T", (social as SocialMenuItemModel).socialButtons.single().title)

        val unknown = parse(deserialiser, """{"title":"X","pageType":"RADAR","iconKey":"icon_radio"}""")
        assertEquals(InternalWebMenuItemModel("WEB_PAGE", com.norlazo.models.menuItems.PageType.WEB_PAGE, "No pageType", "icon_padlock"), unknown)
        assertEquals(unknown, parse(deserialiser, """{"title":"X"}"""))
        assertNull(parse(deserialiser, "42"))
    }

    @Test
    fun colourTypesReadTheirOwnFeedFields() {
        assertEquals(0xFFB71C1C.toInt(), AppColorHelper.primaryColor)
        assertEquals(0xFFFFCDD2.toInt(), AppColorHelper.getColor(ColorsModel.Type.NavDrawerSelectedBg))
        assertEquals(0xFF212121.toInt(), AppColorHelper.getColor(ColorsModel.Type.NavDrawerText))
        assertEquals(0xFFFAFAFA.toInt(), AppColorHelper.getColor(ColorsModel.Type.NavDrawerBackground))
        assertEquals(0xFF616161.toInt(), AppColorHelper.getColor(ColorsModel.Type.PlayerSubTitle))
        assertEquals(0xFFFFFFFF.toInt(), AppColorHelper.getColor(ColorsModel.Type.FeaturedMenuItemTextColor))
    }

    @Test
    fun aMalformedFeedKeepsTheModelAndAStationPastTheAdvertListHasNone() {
        val app = RuntimeEnvironment.getApplication()
        val model = FeedManager.getAppModel()
        FeedManager.updateIfNecessary(app, "<html>Server error</html>")
        assertSame(model, FeedManager.getAppModel())
        assertFalse(File(app.filesDir, "APP_FEED").exists())
        assertFalse(AppModelHelper.hasAdverts(2))
    }

    @Test
    fun chromecastStationIndexPastTheEndGivesTheFirst() {
        val a = ChromeCastStationModel("A", "", "")
        val b = ChromeCastStationModel("B", "", "")
        val model = ChromeCastModel("default", "X", listOf(a, b))
        assertEquals(b, model.getStation(1))
        assertEquals(a, model.getStation(5))
    }

    @Test
    fun preRollRunsOnceAndOnlyForTheConfiguredTrigger() {
        assertFalse(PreRollHelper.shouldLaunchPreRoll(PreRollHelper.PreRollTrigger.Main))
        assertTrue(PreRollHelper.shouldLaunchPreRoll(PreRollHelper.PreRollTrigger.Splash))
        PreRollHelper.preRollComplete()
        assertFalse(PreRollHelper.shouldLaunchPreRoll(PreRollHelper.PreRollTrigger.Splash))
    }
}

package com.prinorel.core.network.responses.podcasts.soundcloud

import com.prinorel.core.network.responses.podcasts.PodcastInterface
import com.prinorel.core.network.responses.podcasts.PodcastListInterface
import com.tickaroo.tikxml.annotation.Attribute
import com.tickaroo.tikxml.annotation.Element
import com.tickaroo.tikxml.annotation.Path
import com.tickaroo.tikxml.annotation.PropertyElement
import com.tickaroo.tikxml.annotation.Xml

/**
 * A podcast RSS feed: the channel's items, each with title, description, image and enclosure.
 */
@Xml(name = "rss")
class SoundCloudPodcastList : PodcastListInterface {
    @Path("channel")
    @Element(name = "item")
    @JvmField
    var items: MutableList<SoundCloudPodcast>? = null

    private var thisFeedUrl: String = ""

    /** The URL this feed was requested from, which keys it among the sections. */
    override val feedUrl: String
        get() = thisFeedUrl

    fun setThisFeedUrl(url: String) {
        thisFeedUrl = url
    }

    override fun hasContent() = !items.isNullOrEmpty()

    override fun fetchPodcasts(): List<PodcastInterface> = items ?: emptyList()
}

@Xml(name = "item")
class SoundCloudPodcast : PodcastInterface {
    @PropertyElement(name = "title")
    override var title: String? = null

    @PropertyElement(name = "description")
    override var description: String? = null

    @Path("image")
    @Attribute(name = "href")
    override var imageUrl: String? = null

    @Path("enclosure")
    @Attribute(name = "url")
    override var streamUrl: String? = null
}

package com.norlazo.models

data class ChromeCastModel(val receiverType: String, val appId: String, val stations: List<ChromeCastStationModel>?) {

    /**
     * An index at or past the end gives the first station, e.g. two stations with index 5 returns
     * stations[0]; with no stations it gives null.
     */
    fun getStation(stationInd: Int = 0) : ChromeCastStationModel? {
        val stationsNumber = this.stations?.size ?: 0
        return if (stationsNumber <= stationInd) this.stations?.getOrNull(0) else this.stations?.get(stationInd)
    }
}

/*
 * Round-trips three news messages, News, NewsCmdFilter and NewsErrorMessage. Each is built with
 * its no-argument constructor and setters, then encoded, checked by assertLayout and decoded.
 * Every field gets its own value and each getter is checked after decoding, so a field written in
 * the wrong place or dropped shows up as a mismatch. One string field in News and one in the
 * filter is set to null, to show that a null survives encoding without shifting the fields after
 * it.
 */
package com.selvevia.streamer.messages.qmci;

import org.junit.jupiter.api.Test;

import static com.selvevia.streamer.messages.qmci.LastSaleTest.TIME;
import static com.selvevia.streamer.messages.qmci.LastSaleTest.assertLayout;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class NewsTest {

    @Test
    void newsEncodesAndDecodesEveryField() {
        News news = new News();
        news.setStoryId(987654321L);
        news.setStoryUrl("https://news.example/story/987654321");
        news.setTimestamp(TIME);
        // Epochtime holds TIME in seconds, so it differs from the millisecond timestamp and a
        // mix-up between the two is caught.
        news.setEpochtime(TIME / 1000);
        news.setHeadline("Acme beats estimates");
        news.setSource("Wire");
        news.setSourceId("W1");
        news.setLang("en");
        news.setSymbol("ACME");
        news.setExcode("XNAS");
        news.setExgroup("US");
        news.setTopic("EARNINGS");
        news.setThumbnailUrl("https://news.example/t.png");
        // The null sits between set fields, so the video fields that follow check that decoding
        // stays in line past it.
        news.setNewsUrl(null);
        news.setVideoUrl("https://news.example/v.mp4");
        news.setVideoImageUrl("https://news.example/v.png");

        News decoded = News.decode(assertLayout(news, News.encode(news)));
        assertEquals(987654321L, decoded.getStoryId());
        assertEquals("https://news.example/story/987654321", decoded.getStoryUrl());
        assertEquals(TIME, decoded.getTimestamp());
        assertEquals(TIME / 1000, decoded.getEpochtime());
        assertEquals("Acme beats estimates", decoded.getHeadline());
        assertEquals("Wire", decoded.getSource());
        assertEquals("W1", decoded.getSourceId());
        assertEquals("en", decoded.getLang());
        assertEquals("ACME", decoded.getSymbol());
        assertEquals("XNAS", decoded.getExcode());
        assertEquals("US", decoded.getExgroup());
        assertEquals("EARNINGS", decoded.getTopic());
        assertEquals("https://news.example/t.png", decoded.getThumbnailUrl());
        assertNull(decoded.getNewsUrl());
        assertEquals("https://news.example/v.mp4", decoded.getVideoUrl());
        assertEquals("https://news.example/v.png", decoded.getVideoImageUrl());
    }

    @Test
    void filterEncodesAndDecodesEveryField() {
        // The filter holds name and value pairs; the name and value differ in every pair, so a
        // name stored as its value would fail.
        NewsCmdFilter filter = new NewsCmdFilter();
        filter.setSrcName("src");
        filter.setSrcValue("Wire");
        filter.setTopicName("topic");
        filter.setTopicValue("EARNINGS");
        filter.setSymbolName("symbol");
        filter.setSymbolValue("ACME");
        filter.setExcodeName("excode");
        filter.setExcodeValue("XNAS");
        filter.setExgroupName("exgroup");
        filter.setExgroupValue(null);
        filter.setSummaryName("sumy");
        filter.setSummaryValue("true");
        filter.setSummlenName("slen");
        // Summlen value is the one numeric value among these setters, set here to 240.
        filter.setSummlenValue(240);
        filter.setConstituentName("constituent");
        filter.setConstituentValue("SPX");
        filter.setSearchByExchangeName("searchByExchange");
        filter.setSearchByExchangeValue("Y");

        // assertLayout returns the buffer at position 0, which is where decode starts reading.
        NewsCmdFilter decoded = NewsCmdFilter.decode(assertLayout(filter, NewsCmdFilter.encode(filter)));
        assertEquals("src", decoded.getSrcName());
        assertEquals("Wire", decoded.getSrcValue());
        assertEquals("topic", decoded.getTopicName());
        assertEquals("EARNINGS", decoded.getTopicValue());
        assertEquals("symbol", decoded.getSymbolName());
        assertEquals("ACME", decoded.getSymbolValue());
        assertEquals("excode", decoded.getExcodeName());
        assertEquals("XNAS", decoded.getExcodeValue());
        assertEquals("exgroup", decoded.getExgroupName());
        assertNull(decoded.getExgroupValue());
        assertEquals("sumy", decoded.getSummaryName());
        assertEquals("true", decoded.getSummaryValue());
        assertEquals("slen", decoded.getSummlenName());
        assertEquals(240, decoded.getSummlenValue());
        assertEquals("constituent", decoded.getConstituentName());
        assertEquals("SPX", decoded.getConstituentValue());
        assertEquals("searchByExchange", decoded.getSearchByExchangeName());
        assertEquals("Y", decoded.getSearchByExchangeValue());
    }

    @Test
    void errorMessageEncodesAndDecodesEveryField() {
        // The error code is carried as the string "403", not as a number.
        NewsErrorMessage error = new NewsErrorMessage();
        error.setEvent("subscribe");
        error.setCode("403");
        error.setMessage("not entitled to this source");

        NewsErrorMessage decoded = NewsErrorMessage.decode(assertLayout(error, NewsErrorMessage.encode(error)));
        assertEquals("subscribe", decoded.getEvent());
        assertEquals("403", decoded.getCode());
        assertEquals("not entitled to this source", decoded.getMessage());
    }
}

/*
 * Turns YouTube URLs into ids and ids back into URLs for nine sources, each instance picking its
 * branch by the integer kind. C extracts an id from a URL, H tests whether a URL belongs to the
 * source, and E and Z build a URL from an id, with Z also taking search filters. getInfo and
 * getInfoWithFilters wrap Z's URL into an S4.f_2. Most kinds use a fixed id and a fixed URL; only
 * video, playlist and search depend on the input, and the playlist kind also sends y through its
 * own X_3. C, H and X_3 rethrow every throwable through sneakyThrow, so checked exceptions can
 * leave them without a throws clause.
 */
package app.youtube;

import Q4.e_2;

import j5.i_2;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import s5.f_2;

// One link factory per YouTube source; the behaviour is selected by kind.
public final class YoutubeSourceType extends S4.c_2 {
    /**
     * Each constant's number is the case it takes in every switch below: VIDEO 0 through PODCASTS
     * 8.
     */
    public static final YoutubeSourceType VIDEO = new YoutubeSourceType(0);
    public static final YoutubeSourceType LIVE = new YoutubeSourceType(1);
    public static final YoutubeSourceType PLAYLIST = new YoutubeSourceType(2);
    public static final YoutubeSourceType SEARCH = new YoutubeSourceType(3);
    public static final YoutubeSourceType GAMING = new YoutubeSourceType(4);
    public static final YoutubeSourceType TRENDING = new YoutubeSourceType(5);
    public static final YoutubeSourceType MOVIES = new YoutubeSourceType(6);
    public static final YoutubeSourceType MUSIC = new YoutubeSourceType(7);
    public static final YoutubeSourceType PODCASTS = new YoutubeSourceType(8);
    
    /**
     * Fixed at construction; every method branches on it, and a number outside 0 to 7 falls into
     * the default branches, which behave like PODCASTS.
     */
    public final int kind;

    /**
     * The constructor is public, so a kind such as 9 or -1 can be made; it acts like PODCASTS
     * everywhere.
     */
    public YoutubeSourceType(int kind) {
        this.kind = kind;
    }

    /**
     * Only kind 0, which hands the URL to YoutubeVideoLinks.INSTANCE.C, and kind 2 read url; every
     * other kind returns its fixed id whatever url is passed.
     */
    @Override
    public final String C(String url) {
        try {
            int sourceKind = this.kind;
            String podcastsId = "trending_podcasts_episodes";
            String musicId = "trending_music";
            String moviesId = "trending_movies_and_shows";
            String gamingId = "trending_gaming";
            String trendingId = "Trending";
            String liveId = "live";
            String searchId = "";
            switch(sourceKind) {
                case 0:
                    return YoutubeVideoLinks.INSTANCE.C(url);
                case 1:
                    return liveId;
                case 2:
                    try {
                        URL parsedUrl = f_2.n(url);
                        // By operator order, the URL fails unless f_2.g holds and at least one of
                        // i_2.C or i_2.A holds.
                        if (!f_2.g(parsedUrl) || (!i_2.C(parsedUrl) && !i_2.A(parsedUrl))) {
                            throw new Q4.f_2("the url given is not a YouTube-URL");
                        } else {
                            String path = parsedUrl.getPath();
                            // The path must equal one of the two exactly, so a trailing slash or
                            // different case is rejected.
                            if (!path.equals("/watch") && !path.equals("/playlist")) {
                                throw new Q4.f_2("the url given is neither a video nor a playlist URL");
                            } else {
                                String listId = f_2.d(parsedUrl, "list");
                                if (listId == null) {
                                    throw new Q4.f_2("the URL given does not include a playlist");
                                } else if (!listId.matches("[a-zA-Z0-9_-]{10,}")) {
                                    throw new Q4.f_2("the list-ID given in the URL does not match the list pattern");
                                } else {
                                    return listId;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions caught here are replaced by Q4.f_2 with the cause's message
                        // appended and the cause kept.
                        throw new Q4.f_2("Error could not parse URL: " + e.getMessage(), e);
                    }
                case 3:
                    return searchId;
                case 4:
                    return gamingId;
                case 5:
                    return trendingId;
                case 6:
                    return moviesId;
                case 7:
                    return musicId;
                default:
                    // Reached for kind 8 and for any kind number not listed above.
                    return podcastsId;
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked or not, so callers can receive
            // Q4.f_2 even though C declares nothing.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Kind 0 appends the id to the watch URL without encoding, so an id "abc" ends the URL with
     * v=abc; Z's kind 0 comes here. Other kinds use S4.c_2's E.
     */
    @Override
    public String E(String id) throws Q4.f_2 {
        switch(this.kind) {
            case 0:
                return "https://www.youtube.com/watch?v=" + id;
            default:
                return super.E(id);
        }
    }

    /**
     * Returns whether url belongs to this kind; Q4.f_2 from C and MalformedURLException become
     * false, while any other throwable is rethrown through sneakyThrow.
     */
    @Override
    public final boolean H(String url) {
        try {
            int sourceKind = this.kind;
            // accepted starts true and each failed check sets it to rejected, which, like
            // malformed, is false, so a branch returns true only when all of its checks pass.
            boolean accepted = true;
            boolean malformed = false;
            boolean rejected = malformed;
            switch(sourceKind) {
                case 0:
                    try {
                        // C declares no checked exception; this keeps the catch clauses below legal
                        if (false) {
                            throw (e_2) null;
                        }
                        C(url);
                    }
                    catch(e_2 e) {
                        // e_2 is rethrown instead of counting as a rejection; only Q4.f_2 from C
                        // makes kind 0 answer false.
                        throw e;
                    }
                    catch(Q4.f_2 ignored) {
                        accepted = rejected;
                    }
                    return accepted;
                case 1:
                    try {
                        URL parsedUrl = f_2.n(url);
                        // Path and query must equal exactly the ones Z builds for kind 1, so any
                        // extra query parameter, or the same parameters in another order, gives
                        // false.
                        if (!f_2.g(parsedUrl) || !i_2.C(parsedUrl) && !i_2.A(parsedUrl) || !"/channel/UC4R8DWoMoI7CAwX8_LjQHig/livetab".equals(parsedUrl.getPath()) || !"ss=CKEK".equals(parsedUrl.getQuery())) {
                            accepted = rejected;
                        }
                        return accepted;
                    } catch (MalformedURLException ignored) {
                        // A malformed URL gives false rather than an exception; kinds 4 to 8 do
                        // the same.
                        return malformed;
                    }
                case 2:
                    try {
                        // C declares no checked exception; this keeps the catch clause below legal
                        if (false) {
                            throw (Q4.f_2) null;
                        }
                        // Kind 2 accepts exactly those URLs for which C can extract a list id; C's
                        // Q4.f_2 means false.
                        C(url);
                    }
                    catch(Q4.f_2 ignored) {
                        accepted = rejected;
                    }
                    return accepted;
                case 3:
                    // SEARCH never claims a URL, so H always answers false for it.
                    return rejected;
                case 4:
                    try {
                        URL parsedUrl = f_2.n(url);
                        // Apart from the shared host checks, only the exact gaming trending path
                        // is accepted.
                        if (!f_2.g(parsedUrl) || !i_2.C(parsedUrl) && !i_2.A(parsedUrl) || !"/gaming/trending".equals(parsedUrl.getPath())) {
                            accepted = rejected;
                        }
                        return accepted;
                    } catch (MalformedURLException ignored) {
                        return malformed;
                    }
                case 5:
                    try {
                        URL parsedUrl = f_2.n(url);
                        String path = parsedUrl.getPath();
                        // Trending needs the exact feed path; a trailing slash or any extra path
                        // segment fails.
                        if (!f_2.g(parsedUrl) || !i_2.C(parsedUrl) && !i_2.A(parsedUrl) || !path.equals("/feed/trending")) {
                            accepted = rejected;
                        }
                        return accepted;
                    } catch (MalformedURLException ignored) {
                        return malformed;
                    }
                case 6:
                    try {
                        URL parsedUrl = f_2.n(url);
                        // Kinds 6 and 7 skip i_2.C and i_2.A and compare the host instead,
                        // lowercased with Locale.ROOT so that an upper-case host still matches;
                        // kind 6 also needs the exact path.
                        if (!f_2.g(parsedUrl) || !"charts.youtube.com".equals(parsedUrl.getHost().toLowerCase(Locale.ROOT)) || !"/charts/TrendingTrailers".equals(parsedUrl.getPath())) {
                            accepted = rejected;
                        }
                        return accepted;
                    } catch (MalformedURLException ignored) {
                        return malformed;
                    }
                case 7:
                    try {
                        URL parsedUrl = f_2.n(url);
                        // A prefix match: Z's kind 7 URL, whose path ends in a further segment
                        // after the prefix, passes, and so does any other path that begins with
                        // that prefix.
                        if (!f_2.g(parsedUrl) || !"charts.youtube.com".equals(parsedUrl.getHost().toLowerCase(Locale.ROOT)) || !parsedUrl.getPath().startsWith("/charts/TrendingVideos")) {
                            accepted = rejected;
                        }
                        return accepted;
                    } catch (MalformedURLException ignored) {
                        return malformed;
                    }
                default:
                    try {
                        URL parsedUrl = f_2.n(url);
                        // Kind 8 and every unlisted kind need the exact podcasts path.
                        if (!f_2.g(parsedUrl) || !i_2.C(parsedUrl) && !i_2.A(parsedUrl) || !"/podcasts/popularepisodes".equals(parsedUrl.getPath())) {
                            accepted = rejected;
                        }
                        return accepted;
                    } catch (MalformedURLException ignored) {
                        return malformed;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only kind 2 handles the URL here, and only when its list parameter starts with RD; every
     * other case goes to S4.c_2's X_3.
     */
    @Override
    public S4.b_2 X_3(String url) {
        try {
            int sourceKind = this.kind;
            switch (sourceKind) {
                case 2:
                    try {
                        URL parsedUrl = f_2.n(url);
                        String listId = f_2.d(parsedUrl, "list");
                        // a list id starting with "RD" is opened as a watch URL of one of its videos
                        if (!(listId == null || !listId.startsWith("RD"))) {
                            // The URL's own v parameter wins; when it is absent, the video id
                            // comes from i_2.e applied to the list id. For example, a URL with
                            // list RDabc and v xyz gives a watch URL with v=xyz&list=RDabc.
                            String videoId = f_2.d(parsedUrl, "v");
                            if(videoId == null) {
                                videoId = i_2.e(listId);
                            }
                            StringBuilder sb = new StringBuilder("https://www.youtube.com/watch?v=");
                            sb.append(videoId);
                            sb.append("&list=");
                            sb.append(listId);
                            // The built URL and the list id are stored next to the original url in
                            // an S4.a_2, wrapped in an S4.b_2.
                            return new S4.b_2(new S4.a_2(url, sb.toString(), listId));
                        }
                    }
                    catch(MalformedURLException e) {
                        // Only MalformedURLException is converted here; the resulting Q4.f_2
                        // leaves X_3 through sneakyThrow, since X_3 declares no exception.
                        throw new Q4.f_2("Error could not parse URL: " + e.getMessage(), e);
                    }
            }
            // Reached by every kind except 2, and by kind 2 when the list parameter is missing or
            // does not start with RD.
            return super.X_3(url);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Only kind 3 reads list, and kinds 1 and 4 to 8 ignore id as well and return a fixed URL.
     */
    @Override
    public final String Z(String id, List list) throws Q4.f_2 {
        String filter;
        switch(this.kind) {
            case 0:
                return E(id);
            case 1:
                return "https://www.youtube.com/channel/UC4R8DWoMoI7CAwX8_LjQHig/livetab?ss=CKEK";
            case 2:
                // The playlist id is appended without encoding.
                return "https://www.youtube.com/playlist?list=" + id;
            case 3:
                // Only the first filter counts and the others are ignored; an empty list gives the
                // empty filter, which takes the default branch.
                if (!list.isEmpty()) {
                    filter = (String) list.get(0);
                } else {
                    filter = "";
                }
                String searchParams = "&sp=8AEB";
                String encodedQuery;
                // Switching on a null String throws NullPointerException, so a null first filter
                // fails here.
                switch (filter) {
                    case "music_playlists":
                    case "music_albums":
                    case "music_songs":
                    case "music_videos":
                    case "music_artists":
                        // The music filters share one music-search URL with the encoded query and
                        // no sp parameter.
                        return "https://music.youtube.com/search?q=" + URLEncoder.encode(id, StandardCharsets.UTF_8);
                    case "playlists":
                        encodedQuery = URLEncoder.encode(id, StandardCharsets.UTF_8);
                        searchParams = "&sp=EgIQA_ABAQ%253D%253D";
                        break;
                    case "videos":
                        encodedQuery = URLEncoder.encode(id, StandardCharsets.UTF_8);
                        searchParams = "&sp=EgIQAfABAQ%253D%253D";
                        break;
                    case "channels":
                        encodedQuery = URLEncoder.encode(id, StandardCharsets.UTF_8);
                        searchParams = "&sp=EgIQAvABAQ%253D%253D";
                        break;
                    // Any unlisted filter, the empty one included, keeps the initial searchParams
                    // value.
                    default:
                        encodedQuery = URLEncoder.encode(id, StandardCharsets.UTF_8);
                        break;
                }
                // URLEncoder turns spaces into '+' and escapes reserved characters; for example,
                // id "lo fi" with filter videos gives search_query=lo+fi followed by the videos sp
                // value.
                return "https://www.youtube.com/results?search_query=" + encodedQuery + searchParams;
            case 4:
                return "https://www.youtube.com/gaming/trending";
            case 5:
                return "https://www.youtube.com/feed/trending";
            case 6:
                return "https://charts.youtube.com/charts/TrendingTrailers";
            case 7:
                return "https://charts.youtube.com/charts/TrendingVideos/RightNow";
            default:
                return "https://www.youtube.com/podcasts/popularepisodes";
        }
    }


    /**
     * Same as getInfoWithFilters with no filters, so SEARCH gets its default search parameters.
     */
    public S4.f_2 getInfo(String id) throws Q4.f_2 {
        return getInfoWithFilters(id, Collections.emptyList());
    }


    /**
     * The URL from Z is passed twice, together with the id, an empty string and a read-only view
     * of list, so later changes to the caller's list show through it; Collections.unmodifiableList
     * throws NullPointerException on a null list for every kind.
     */
    public S4.f_2 getInfoWithFilters(String id, List list) throws Q4.f_2 {
        String url = Z(id, list);
        return new S4.f_2(url, url, id, "", Collections.unmodifiableList(list));
    }


    /**
     * Kind 2 goes through this class's X_3, whose S4.b_2 result is returned as an S4.a_2; every
     * other kind uses S4.c_2's y.
     */
    @Override
    public S4.a_2 y(String url) {
        switch(this.kind) {
            case 2:
                return X_3(url);
            default:
                return super.y(url);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown as is; callers write throw
        // sneakyThrow(...) only so the compiler sees that branch end, because this method never
        // returns normally.
        throw (T) thrown;
    }

}

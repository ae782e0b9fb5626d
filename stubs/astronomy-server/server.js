// Stand-in for the retired astronomy web service (api.usno.navy.mil) that the app queries:
// /rstt/oneday (daily sun and moon data) and /eclipses/solar (local circumstances of a solar eclipse).
// Every answer is computed with astronomy-engine, times in UTC. The app's URLs are kept: the JVM's
// http.proxyHost/http.proxyPort point at this server, so request lines carry absolute URIs.
// A query it can't answer gets status 200 with the models' error flag set and no data.
// Usage: node server.js [port]   (or env PORT; default 0 = any free port). First stdout line: "listening 127.0.0.1:PORT".
'use strict';
const http = require('http');
const A = require('astronomy-engine');

const DAY_MS = 86400000;
const PHASES = ['New Moon', 'First Quarter', 'Full Moon', 'Last Quarter'];
const WEEKDAYS = ['Sunday', 'Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday', 'Saturday'];
const MONTHS = ['Jan.', 'Feb.', 'Mar.', 'Apr.', 'May', 'Jun.', 'Jul.', 'Aug.', 'Sep.', 'Oct.', 'Nov.', 'Dec.'];
const pad = (n, w = 2) => String(n).padStart(w, '0');

// "M/D/YYYY" and "LAT,LON" as the app sends them; null when malformed.
function parseQuery(params) {
    const d = /^(\d{1,2})\/(\d{1,2})\/(\d{4})$/.exec(params.get('date') || '');
    const c = (params.get('coords') || '').split(',').map(s => Number(s.trim()));
    if (!d || c.length !== 2 || c.some(v => !isFinite(v)) || Math.abs(c[0]) > 90 || Math.abs(c[1]) > 180) return null;
    const start = new Date(Date.UTC(+d[3], +d[1] - 1, +d[2]));
    if (start.getUTCMonth() !== +d[1] - 1 || start.getUTCDate() !== +d[2]) return null;
    return { start, year: +d[3], month: +d[1], day: +d[2], lat: c[0], lon: c[1], observer: new A.Observer(c[0], c[1], 0) };
}

// "HH:MM", rounded to the minute, never past 23:59 of the day.
function hhmm(time, start) {
    const min = Math.min(Math.round((time.date - start) / 60000), 24 * 60 - 1);
    return pad(Math.floor(min / 60)) + ':' + pad(min % 60);
}

// "HH:MM:SS.S" UTC, with the UTC day of that rounded instant.
function hhmmss(time) {
    const d = new Date(Math.round(time.date.getTime() / 100) * 100);
    return { day: pad(d.getUTCDate()), time: `${pad(d.getUTCHours())}:${pad(d.getUTCMinutes())}:${pad(d.getUTCSeconds())}.${Math.floor(d.getUTCMilliseconds() / 100)}` };
}

function altitude(body, date, observer) {
    const eq = A.Equator(body, date, observer, true, true);
    return A.Horizon(date, observer, eq.ra, eq.dec, null);
}

// Phenomena of one body within the UTC day; "**" / "--" when it neither rises nor sets that day.
function riseTransitSet(body, q, twilight) {
    const end = new Date(q.start.getTime() + DAY_MS);
    const events = [];
    const add = (phen, t) => { if (t && t.date >= q.start && t.date < end) events.push({ phen, t }); };
    const rise = A.SearchRiseSet(body, q.observer, +1, q.start, 1);
    const set = A.SearchRiseSet(body, q.observer, -1, q.start, 1);
    add('R', rise);
    add('S', set);
    add('U', A.SearchHourAngle(body, q.observer, 0, q.start, +1).time);
    if (twilight) {
        add('BC', A.SearchAltitude(body, q.observer, +1, q.start, 1, -6));
        add('EC', A.SearchAltitude(body, q.observer, -1, q.start, 1, -6));
    }
    events.sort((a, b) => a.t.date - b.t.date);
    const data = events.map(e => ({ phen: e.phen, time: hhmm(e.t, q.start) }));
    if (!rise && !set) data.unshift({ phen: altitude(body, q.start, q.observer).altitude > -0.833 ? '**' : '--', time: '' });
    return data;
}

function closestPhase(noon) {
    let best = A.SearchMoonQuarter(new Date(noon.getTime() - 8 * DAY_MS));
    for (;;) {
        const next = A.NextMoonQuarter(best);
        if (Math.abs(next.time.date - noon) >= Math.abs(best.time.date - noon)) return best;
        best = next;
    }
}

function oneDay(q) {
    const noon = new Date(q.start.getTime() + DAY_MS / 2);
    const quarter = closestPhase(noon);
    const qd = quarter.time.date;
    const answer = {
        error: false, apiversion: '2.0.0', year: q.year, month: q.month, day: q.day,
        dayofweek: WEEKDAYS[q.start.getUTCDay()], datechanged: false, tz: '0',
        lon: String(q.lon), lat: String(q.lat),
        sundata: riseTransitSet(A.Body.Sun, q, true),
        moondata: riseTransitSet(A.Body.Moon, q, false),
        closestphase: {
            phase: PHASES[quarter.quarter],
            date: `${MONTHS[qd.getUTCMonth()].replace('.', '')} ${qd.getUTCDate()}, ${qd.getUTCFullYear()}`,
            time: hhmm(quarter.time, new Date(Date.UTC(qd.getUTCFullYear(), qd.getUTCMonth(), qd.getUTCDate())))
        },
        fracillum: Math.round(A.Illumination(A.Body.Moon, noon).phase_fraction * 100) + '%'
    };
    // On the day of a primary phase only closestphase names it; otherwise curphase is the phase at noon.
    if (qd < q.start || qd >= q.start.getTime() + DAY_MS) {
        const angle = A.MoonPhase(noon);
        answer.curphase = angle < 90 ? 'Waxing Crescent' : angle < 180 ? 'Waxing Gibbous' : angle < 270 ? 'Waning Gibbous' : 'Waning Crescent';
    }
    return answer;
}

// "2h 41m 03.9s", hours left out when zero.
function duration(ms) {
    const s = Math.round(ms / 100) / 10;
    const h = Math.floor(s / 3600), m = Math.floor((s % 3600) / 60), sec = (s % 60).toFixed(1).padStart(4, '0');
    return (h ? h + 'h ' : '') + m + 'm ' + sec + 's';
}

// Fraction of the Sun's diameter covered by the Moon, seen from the observer at that time.
function magnitude(date, observer) {
    const sun = A.Equator(A.Body.Sun, date, observer, true, true);
    const moon = A.Equator(A.Body.Moon, date, observer, true, true);
    const rs = Math.asin(695700 / (sun.dist * A.KM_PER_AU)), rm = Math.asin(1737.4 / (moon.dist * A.KM_PER_AU));
    const sep = A.AngleBetween(sun.vec, moon.vec) * Math.PI / 180;
    return (rs + rm - sep) / (2 * rs);
}

function solarEclipse(q) {
    const e = A.SearchLocalSolarEclipse(new Date(q.start.getTime() - DAY_MS), q.observer);
    const peak = e.peak.time.date;
    if (peak < q.start || peak >= q.start.getTime() + DAY_MS) return null;
    const kind = e.kind === A.EclipseKind.Total ? 'Total' : e.kind === A.EclipseKind.Annular ? 'Annular' : 'Partial';
    const phase = kind === 'Total' ? 'Totality' : 'Annularity';
    const events = [['Eclipse Begins', e.partial_begin], [phase + ' Begins', e.total_begin], ['Maximum Eclipse', e.peak],
        [phase + ' Ends', e.total_end], ['Eclipse Ends', e.partial_end]].filter(([, ev]) => ev && ev.altitude > 0)
        .map(([phenomenon, ev]) => ({ phenomenon, time: ev.time }));
    // The part below the horizon is cut off by sunrise or sunset, as the service reported it.
    if (e.partial_begin.altitude <= 0) events.unshift({ phenomenon: 'Sunrise', time: A.SearchRiseSet(A.Body.Sun, q.observer, +1, e.partial_begin.time, 1) });
    if (e.partial_end.altitude <= 0) events.push({ phenomenon: 'Sunset', time: A.SearchRiseSet(A.Body.Sun, q.observer, -1, e.partial_begin.time, 1) });
    const local = events.map(({ phenomenon, time }) => {
        const hz = altitude(A.Body.Sun, time, q.observer);
        return Object.assign({ phenomenon }, hhmmss(time), { altitude: hz.altitude.toFixed(1), azimuth: hz.azimuth.toFixed(1) });
    });
    const answer = {
        error: false, apiversion: '2.0.0', year: q.year, month: q.month, day: q.day,
        event: `Solar Eclipse of ${q.year} ${MONTHS[q.month - 1]} ${pad(q.day)}`,
        description: `Sun in ${kind} Eclipse at this Location`,
        lat: String(q.lat), lon: String(q.lon), height: '0m', tz: '0',
        duration: duration(events[events.length - 1].time.date - events[0].time.date),
        magnitude: magnitude(e.peak.time, q.observer).toFixed(3),
        obscuration: (e.obscuration * 100).toFixed(1) + '%',
        local_data: local
    };
    if (e.total_begin && e.total_end) answer['duration_of_' + phase.toLowerCase()] = duration(e.total_end.time.date - e.total_begin.time.date);
    return answer;
}

function send(res, status, body) {
    const text = JSON.stringify(body);
    res.writeHead(status, { 'Content-Type': 'application/json', 'Content-Length': Buffer.byteLength(text) });
    res.end(text);
}

const server = http.createServer((req, res) => {
    const url = new URL(req.url, 'http://localhost');
    const q = parseQuery(url.searchParams);
    try {
        if (url.pathname !== '/rstt/oneday' && url.pathname !== '/eclipses/solar') return send(res, 404, { error: true, type: 'Not found' });
        if (!q) return send(res, 200, { error: true, type: 'Invalid date or coords' });
        if (url.pathname === '/rstt/oneday') return send(res, 200, oneDay(q));
        const eclipse = solarEclipse(q);
        if (!eclipse) return send(res, 200, { error: true, type: 'No solar eclipse visible at this location on this date' });
        send(res, 200, eclipse);
    } catch (err) {
        send(res, 500, { error: true, type: String(err) });
    }
});

server.listen(Number(process.env.PORT || process.argv[2] || 0), '127.0.0.1', () => {
    console.log(`listening 127.0.0.1:${server.address().port}`);
});

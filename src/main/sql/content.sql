-- The bundled content database of the app (pid "aan2017", R.string.pid): the build runs this script
-- with python's sqlite3 into assets/databases/aan2017.sqlite, which Model copies on the first start.
-- It holds the tables and columns the code reads and a small sample event. Times are UTC text
-- "yyyy-MM-dd HH:mm:ss"; the event's own time zone is the setting CONFIG_timezone.

-- Version of the content: Database.getDatabaseVersion reads db_version of serial 1 (0 would mark a
-- placeholder that any server version replaces without asking).
CREATE TABLE info (
    serial     INTEGER PRIMARY KEY,
    db_version INTEGER NOT NULL,
    pid        TEXT,
    name       TEXT,
    created    TEXT
);
INSERT INTO info (serial, db_version, pid, name, created)
VALUES (1, 1, 'aan2017', 'Annual Meeting (sample)', '2017-03-01 12:00:00');

-- The event's settings (Settings): key/value text, typed by the reader.
CREATE TABLE settings (
    key   TEXT PRIMARY KEY NOT NULL,
    value TEXT
);
INSERT INTO settings (key, value) VALUES
    ('INFO_event_name', 'Annual Meeting'),
    ('CONFIG_timezone', 'America/New_York'),
    ('CONFIG_enable_reminders', 'false'),
    ('CONFIG_enable_share_my_schedule', 'false'),
    ('CONFIG_share_my_schedule_social_network', 'NONE'),
    ('CONFIG_favorite_degree_max', '2'),
    ('CONFIG_database_check_min_delay_seconds', '300'),
    ('CONFIG_db_download_prompt_interval', '240'),
    ('CONFIG_meetings_enabled', 'true'),
    ('CONFIG_feedback_time_start_offset', '600'),
    ('CONFIG_whatson_banner_duration_sec', '7.5'),
    ('CONFIG_white_list_url_params', 'day, track'),
    ('CONFIG_custom_menu_items', '[{"title":"Feedback","nav":"/feedback_list"},{"title":"My badge code","nav":"/barcode"}]'),
    ('CONFIG_favorites_tabs', '[{"name":"Sessions","style":"fav","table":"event","types":["event","poster"]},{"name":"Notes","style":"note","table":"event","types":[]}]'),
    ('CONFIG_match_criteria', '["connection","tag"]'),
    ('CONFIG_deep_map', '{"enabled":false,"levels":[]}'),
    ('SEMANTICS_home_title', 'Annual Meeting'),
    ('SEMANTICS_schedule_title', 'Schedule'),
    ('SEMANTICS_speakers_title', '');

-- Screen titles, analytics names and URL parameters by nav path (ScreenHelper, Screen). A row with
-- unique_params applies only to navs carrying those parameters; the others apply to the path.
CREATE TABLE screen (
    _id               INTEGER PRIMARY KEY AUTOINCREMENT,
    path              TEXT NOT NULL,
    title             TEXT,
    analytics         TEXT,
    unique_params     TEXT,
    analytics_enabled INTEGER NOT NULL DEFAULT 1,
    uri_params        TEXT
);
CREATE INDEX screen_path ON screen (path);
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/', 'SEMANTICS_home_title|Home', 'Home', NULL, 1, NULL),
    ('/schedule', 'SEMANTICS_schedule_title|Schedule', 'Schedule {:nav.day:}', NULL, 1, '{"day":"1","sort":"time"}'),
    ('/schedule', 'Posters', 'Schedule - Posters', '{"track":"posters"}', 1, '{"track":"posters"}'),
    ('/speakers', 'SEMANTICS_speakers_title|Speakers', NULL, NULL, 1, NULL),
    ('/details', '{:name:}', 'Details - {:type:} {:serial:}', NULL, 1, NULL),
    ('/favorites', 'My Agenda', 'My Agenda', NULL, 1, NULL),
    ('/settings', 'Settings', NULL, NULL, 0, NULL),
    ('/lce_sample', 'Sample', 'Sample', NULL, 1, NULL),
    ('/feedback_list', 'Feedback', 'Feedback', NULL, 1, NULL),
    ('/barcode', 'My badge code', 'Badge code', NULL, 1, NULL);

-- The tabs of the home (NavigationTabs): each a nav, in sort_order.
CREATE TABLE navigation_tab (
    serial     INTEGER PRIMARY KEY,
    nav        TEXT NOT NULL,
    sort_order INTEGER NOT NULL DEFAULT 0
);
INSERT INTO navigation_tab (serial, nav, sort_order) VALUES
    (1, '/lce_sample', 1);

-- Groupings of the home ("Conference", "Exhibits").
CREATE TABLE top_filter (
    serial     INTEGER PRIMARY KEY,
    name       TEXT NOT NULL,
    sort_order INTEGER NOT NULL DEFAULT 0
);
INSERT INTO top_filter (serial, name, sort_order) VALUES
    (1, 'Conference', 1),
    (2, 'Exhibits', 2);

-- Categories (tracks) of events and index entries (EventCategory); parent_ref nests them.
CREATE TABLE event_category (
    serial          INTEGER PRIMARY KEY,
    original_serial TEXT,
    name            TEXT NOT NULL,
    parent_ref      INTEGER,
    color           TEXT,
    sort_order      INTEGER NOT NULL DEFAULT 0
);
INSERT INTO event_category (serial, original_serial, name, parent_ref, color, sort_order) VALUES
    (1, 'CAT-PL', 'Plenary Sessions', NULL, '#1565C0', 1),
    (2, 'CAT-SC', 'Scientific Sessions', NULL, '#2E7D32', 2),
    (3, 'CAT-SC-PO', 'Poster Sessions', 2, '#6A1B9A', 3),
    (4, 'CAT-EX', 'Exhibitors', NULL, '#EF6C00', 4);

-- Rooms and places (Venue).
CREATE TABLE venue (
    serial               INTEGER PRIMARY KEY,
    original_serial      TEXT UNIQUE,
    name                 TEXT NOT NULL,
    subtitle             TEXT,
    description          TEXT,
    picture_url          TEXT,
    details_display_type TEXT NOT NULL DEFAULT 'venue',
    sort_order           INTEGER NOT NULL DEFAULT 0
);
INSERT INTO venue (serial, original_serial, name, subtitle, description, picture_url, sort_order) VALUES
    (1, 'V-HALLA', 'Hall A', 'Level 1', 'The main plenary hall.', NULL, 1),
    (2, 'V-R204', 'Room 204', 'Level 2', NULL, NULL, 2),
    (3, 'V-EXPO', 'Exhibit Hall', 'Level 0', 'Posters and exhibits.', NULL, 3);

-- Sessions (Event). time_display replaces the formatted time when set; show_whatson lists the
-- event in "what's on now". restrictions (a JSON object of permissions, see Restrictions) and
-- access_effect ("enabled": listed but disabled, "visible"/"hidden": hidden) limit who may use it.
CREATE TABLE event (
    serial                   INTEGER PRIMARY KEY,
    original_serial          TEXT UNIQUE,
    name                     TEXT NOT NULL,
    subtitle                 TEXT,
    description              TEXT,
    time_start               TEXT,
    time_stop                TEXT,
    time_display             TEXT,
    show_whatson             INTEGER NOT NULL DEFAULT 0,
    venue_ref                INTEGER REFERENCES venue (serial),
    event_category_ref       INTEGER REFERENCES event_category (serial),
    top_filter_ref           INTEGER REFERENCES top_filter (serial),
    details_display_type     TEXT NOT NULL DEFAULT 'event',
    registration_requirement INTEGER NOT NULL DEFAULT 0,
    sort_order               INTEGER NOT NULL DEFAULT 0,
    picture_url              TEXT,
    restrictions             TEXT,
    access_effect            TEXT
);
CREATE INDEX event_time_start ON event (time_start);
INSERT INTO event (serial, original_serial, name, subtitle, description, time_start, time_stop, time_display,
                   show_whatson, venue_ref, event_category_ref, top_filter_ref, details_display_type,
                   registration_requirement, sort_order) VALUES
    (1, 'S-1001', 'Opening Plenary', 'Welcome and keynote', 'The president opens the meeting.',
     '2030-04-27 13:00:00', '2030-04-27 14:30:00', NULL, 1, 1, 1, 1, 'event', 0, 1),
    (2, 'S-1002', 'Advances in Stroke Care', 'Scientific session', NULL,
     '2030-04-27 15:00:00', '2030-04-27 16:00:00', NULL, 1, 2, 2, 1, 'event', 0, 2),
    (3, 'S-1003', 'Hands-on Skills Workshop', 'Registration required', 'Seats are limited; register on the website.',
     '2030-04-27 15:30:00', '2030-04-27 17:00:00', NULL, 0, 2, 2, 1, 'event', 1, 3),
    (4, 'S-1004', 'Poster Session A', NULL, NULL,
     '2030-04-28 12:00:00', '2030-04-28 13:30:00', NULL, 0, 3, 3, 1, 'poster', 0, 1),
    (5, 'S-1005', 'Exhibit Hall Open', NULL, NULL,
     '2030-04-27 12:00:00', '2030-04-29 20:00:00', 'All week', 0, 3, 4, 2, 'event', 0, 9);
-- The workshop is for its registrants: others see it listed but disabled.
UPDATE event SET restrictions = '{"workshop_registrant":1}', access_effect = 'enabled' WHERE serial = 3;

-- People (Attendee): speakers and participants.
CREATE TABLE attendee (
    serial               INTEGER PRIMARY KEY,
    original_serial      TEXT UNIQUE,
    name                 TEXT NOT NULL,
    first_name           TEXT,
    last_name            TEXT,
    subtitle             TEXT,
    company              TEXT,
    description          TEXT,
    picture_url          TEXT,
    details_display_type TEXT NOT NULL DEFAULT 'speaker',
    sort_order           INTEGER NOT NULL DEFAULT 0
);
INSERT INTO attendee (serial, original_serial, name, first_name, last_name, subtitle, company, description) VALUES
    (1, 'A-501', 'Dana Whitfield', 'Dana', 'Whitfield', 'President', 'Annual Meeting', 'Gives the opening keynote.'),
    (2, 'A-502', 'Ravi Menon', 'Ravi', 'Menon', 'Professor of Neurology', 'City University', NULL);

-- Index entries (Index): exhibitors, sponsors.
CREATE TABLE event_type (
    serial                  INTEGER PRIMARY KEY,
    original_serial         TEXT UNIQUE,
    name                    TEXT NOT NULL,
    subtitle                TEXT,
    description             TEXT,
    picture_url             TEXT,
    event_type_category_ref INTEGER REFERENCES event_category (serial),
    top_filter_ref          INTEGER REFERENCES top_filter (serial),
    details_display_type    TEXT NOT NULL DEFAULT 'exhibitor',
    sort_order              INTEGER NOT NULL DEFAULT 0
);
INSERT INTO event_type (serial, original_serial, name, subtitle, description, event_type_category_ref, top_filter_ref) VALUES
    (1, 'X-301', 'Neuro Devices Inc.', 'Booth 112', 'Monitoring equipment.', 4, 2),
    (2, 'X-302', 'Brain Health Press', 'Booth 208', 'Journals and books.', 4, 2);

-- Extra values of an object: serial_ref is its serial, table_name its details display type.
CREATE TABLE data_extensions (
    serial     INTEGER PRIMARY KEY,
    serial_ref INTEGER NOT NULL,
    table_name TEXT NOT NULL,
    key        TEXT NOT NULL,
    value      TEXT
);
CREATE INDEX data_extensions_ref ON data_extensions (serial_ref, table_name, key);
INSERT INTO data_extensions (serial, serial_ref, table_name, key, value) VALUES
    (1, 2, 'event', 'feedback', '1'),
    (2, 1, 'event', 'website', 'Opening'),
    (3, 1, 'speaker', 'twitter', '@dana');

-- Feedback sets: the questions (by serial) of each set.
CREATE TABLE feedback_set (
    serial                INTEGER PRIMARY KEY,
    set_id                INTEGER NOT NULL,
    feedback_question_ref INTEGER NOT NULL
);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref) VALUES
    (1, 1, 1),
    (2, 1, 2);

-- issue 13: the game, in the menu; its screens' titles, intro page and rules.
UPDATE settings SET value = json_insert(value, '$[#]', json('{"title":"Game","nav":"/game"}'))
WHERE key = 'CONFIG_custom_menu_items';
INSERT INTO settings (key, value) VALUES
    ('SEMANTICS_game_intro_instructions', '{"instructions":[{"text":"Find the codes hidden around the meeting."},"not a row",{"icon_url":"","text":"Each code counts once: climb the leaderboard."}],"login_button":"Log in to play"}'),
    ('SEMANTICS_game_rules', 'Every code and challenge counts once per attendee. <b>Points</b> decide the rank.');
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/game', 'Game', 'Game', NULL, 1, NULL),
    ('/leaderboard', 'Leaderboard', 'Game - Leaderboard', NULL, 1, NULL),
    ('/game_rules', 'Rules', 'Game - Rules', NULL, 1, NULL);

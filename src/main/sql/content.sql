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
    ('CONFIG_custom_menu_items', '[{"title":"Feedback","nav":"/feedback_list"},{"title":"My badge code","nav":"/barcode"},{"title":"Sample","nav":"/lce_sample"}]'),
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

-- details pages.
-- The tabs of each details type (details_display_type of the objects; "m" private meetings,
-- "lead" leads) and their sections: style HEADER, TIME_PLACE, DESCRIPTION, SESSIONS, TAGS or
-- FIELDS (DetailsDisplay.EStyle), a title, JSON options, in sort_order; a section without a tab
-- goes in the first. A type without rows shows its header and description.
CREATE TABLE details_display_tab (
    serial               INTEGER PRIMARY KEY,
    details_display_type TEXT NOT NULL,
    name                 TEXT,
    sort_order           INTEGER NOT NULL DEFAULT 0
);
INSERT INTO details_display_tab (serial, details_display_type, name, sort_order) VALUES
    (1, 'event', 'About', 1),
    (2, 'event', 'Talks', 2),
    (3, 'speaker', 'Profile', 1),
    (4, 'speaker', 'Sessions', 2);
CREATE TABLE details_display (
    serial                  INTEGER PRIMARY KEY,
    details_display_type    TEXT NOT NULL,
    details_display_tab_ref INTEGER REFERENCES details_display_tab (serial),
    style                   TEXT NOT NULL,
    title                   TEXT,
    options                 TEXT,
    sort_order              INTEGER NOT NULL DEFAULT 0
);
INSERT INTO details_display (serial, details_display_type, details_display_tab_ref, style, title, options, sort_order) VALUES
    (1, 'event', NULL, 'HEADER', NULL, '{"blur_picture_big":"1"}', 1),
    (2, 'event', 1, 'TIME_PLACE', 'When and where', NULL, 2),
    (3, 'event', 1, 'DESCRIPTION', 'About', NULL, 3),
    (4, 'event', 2, 'SESSIONS', NULL, NULL, 4),
    (5, 'speaker', NULL, 'HEADER', NULL, NULL, 1),
    (6, 'speaker', 3, 'TAGS', 'Interests', NULL, 2),
    (7, 'speaker', 3, 'DESCRIPTION', 'Biography', NULL, 3),
    (8, 'speaker', 4, 'SESSIONS', NULL, NULL, 4),
    (9, 'venue', NULL, 'HEADER', NULL, NULL, 1),
    (10, 'venue', NULL, 'DESCRIPTION', NULL, NULL, 2),
    (11, 'venue', NULL, 'SESSIONS', 'Sessions here', NULL, 3),
    (12, 'm', NULL, 'HEADER', NULL, NULL, 1),
    (13, 'm', NULL, 'FIELDS', NULL, '{"fields":[{"key":"location","label":"Where"},{"key":"attendees","label":"With"}]}', 2),
    (14, 'm', NULL, 'DESCRIPTION', NULL, NULL, 3),
    (15, 'lead', NULL, 'HEADER', NULL, '{"subtitle_field":"company"}', 1),
    (16, 'lead', NULL, 'FIELDS', NULL, '{"fields":[{"key":"company","label":"Company"},{"key":"email","label":"E-mail"},{"key":"phone","label":"Phone"},{"key":"notes","label":"Notes"}]}', 2);
-- Sub-sessions name their session in parent_ref: the five talks of the opening plenary.
ALTER TABLE event ADD COLUMN parent_ref INTEGER REFERENCES event (serial);
INSERT INTO event (serial, original_serial, name, time_start, time_stop, venue_ref, event_category_ref,
                   top_filter_ref, sort_order, parent_ref) VALUES
    (21, 'S-1021', 'Welcome', '2030-04-27 13:00:00', '2030-04-27 13:10:00', 1, 1, 1, 1, 1),
    (22, 'S-1022', 'Keynote', '2030-04-27 13:10:00', '2030-04-27 13:50:00', 1, 1, 1, 2, 1),
    (23, 'S-1023', 'Awards', '2030-04-27 13:50:00', '2030-04-27 14:10:00', 1, 1, 1, 3, 1),
    (24, 'S-1024', 'Questions', '2030-04-27 14:10:00', '2030-04-27 14:20:00', 2, 1, 1, 4, 1),
    (25, 'S-1025', 'Closing words', '2030-04-27 14:20:00', '2030-04-27 14:30:00', 2, 1, 1, 5, 1);
-- The speakers of sessions, and the tags (interests) of attendees.
CREATE TABLE event_attendee (
    serial       INTEGER PRIMARY KEY,
    event_ref    INTEGER NOT NULL REFERENCES event (serial),
    attendee_ref INTEGER NOT NULL REFERENCES attendee (serial)
);
INSERT INTO event_attendee (serial, event_ref, attendee_ref) VALUES
    (1, 1, 1),
    (2, 22, 1),
    (3, 2, 2);
CREATE TABLE tag (
    serial INTEGER PRIMARY KEY,
    name   TEXT NOT NULL
);
INSERT INTO tag (serial, name) VALUES
    (1, 'Neurology'),
    (2, 'Stroke'),
    (3, 'Imaging'),
    (4, 'Research');
CREATE TABLE attendee_tag (
    serial       INTEGER PRIMARY KEY,
    attendee_ref INTEGER NOT NULL REFERENCES attendee (serial),
    tag_ref      INTEGER NOT NULL REFERENCES tag (serial)
);
INSERT INTO attendee_tag (serial, attendee_ref, tag_ref) VALUES
    (1, 1, 1),
    (2, 1, 2),
    (3, 1, 3),
    (4, 2, 4);
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/agenda_item', '{:name:}', 'Meeting', NULL, 1, NULL),
    ('/lead', '{:name:}', 'Lead', NULL, 1, NULL);
-- intro pages (IntroPager_F, Nav /intro), the bundled interstitial picture, and the
-- settings, intro and interstitial screens in the menu.
-- An intro page: type is an Intro.IntroType name (what its action does); a mandatory page offers no
-- skip; the name may hold {:user_full_name:}.
CREATE TABLE intro (
    serial           INTEGER PRIMARY KEY,
    type             TEXT NOT NULL DEFAULT 'PLAIN',
    name             TEXT,
    description      TEXT,
    picture_url      TEXT,
    action_text      TEXT,
    action_skip_text TEXT,
    mandatory        INTEGER NOT NULL DEFAULT 0,
    sort_order       INTEGER NOT NULL DEFAULT 0
);
INSERT INTO intro (serial, type, name, description, action_text, action_skip_text, mandatory, sort_order) VALUES
    (1, 'PLAIN', 'Welcome', 'Your guide to the Annual Meeting.', 'Next', NULL, 0, 1),
    (2, 'LOGIN', 'Log in', 'See your agenda on all your devices.', 'Log in', 'Later', 0, 2),
    (3, 'ATTENDEES_OPTIN', 'Meet the attendees', 'Show yourself in the attendee list.', 'Show me', 'Not now', 0, 3),
    (4, 'IBEACON', 'Nearby sessions', 'Beacons tell you what is on around you.', 'Turn on', 'Skip', 0, 4),
    (5, 'ACTIVATE_BADGE', 'Your badge', 'Link your badge to your account.', 'Link my badge', 'Skip', 1, 5);
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/intro', 'Welcome', 'Intro', NULL, 1, NULL),
    ('/interstitial', 'Our sponsor', 'Interstitial', NULL, 1, NULL);
INSERT INTO settings (key, value) VALUES
    ('INFO_interstitial_picture_local', 'interstitial_sample');
UPDATE settings SET value = json_insert(value,
        '$[#]', json('{"title":"Settings","nav":"/settings"}'),
        '$[#]', json('{"title":"Welcome tour","nav":"/intro"}'),
        '$[#]', json('{"title":"Our sponsor","nav":"/interstitial"}'))
    WHERE key = 'CONFIG_custom_menu_items';

-- photos and media. Their screens' titles, and menu items added to the custom menu.
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/gallery_upload', 'Share a photo', 'Gallery upload', NULL, 1, NULL),
    ('/photo_frame_creator', 'Photo frame', 'Photo frame', NULL, 1, NULL),
    ('/frame_your_photo', 'Frame your photo', 'Photo frame - frame', NULL, 1, NULL),
    ('/shared_post_card', 'My postcard', 'Photo frame - postcard', NULL, 1, NULL),
    ('/instagram_preview', 'Instagram', 'Instagram Preview', NULL, 1, NULL),
    ('/instagram', 'Instagram', 'Instagram gallery', NULL, 1, NULL),
    ('/youtube_videos', 'Videos', 'Videos', NULL, 1, NULL);
INSERT INTO settings (key, value) VALUES
    ('info_event_name', 'Annual Meeting'),
    ('info_livexp_terms_and_conditions_url', 'https://www.example.org/terms');
UPDATE settings SET value = json_insert(value,
        '$[#]', json('{"title":"Share a photo","nav":"/gallery_upload"}'),
        '$[#]', json('{"title":"Photo frame","nav":"/photo_frame_creator"}'),
        '$[#]', json('{"title":"Instagram","nav":"/instagram_preview"}'),
        '$[#]', json('{"title":"Videos","nav":"/youtube_videos"}'))
    WHERE key = 'CONFIG_custom_menu_items';

-- share my schedule through Facebook (the friends are on the stand-in server), with the
-- invite button; menu items to the friends, the invitations and tell a friend.
UPDATE settings SET value = 'true' WHERE key = 'CONFIG_enable_share_my_schedule';
UPDATE settings SET value = 'FACEBOOK' WHERE key = 'CONFIG_share_my_schedule_social_network';
INSERT INTO settings (key, value) VALUES ('CONFIG_share_my_schedule_enable_invite', 'true');
UPDATE settings SET value = substr(value, 1, length(value) - 1)
    || ',{"title":"Friends","nav":"/friends"},{"title":"Invite friends","nav":"/invite_friends"},{"title":"Tell a friend","nav":"/tell_a_friend"}]'
    WHERE key = 'CONFIG_custom_menu_items';
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/friends', 'Friends', 'Friends', NULL, 1, NULL),
    ('/invite_friends', 'Invite friends', 'Invite Friends', NULL, 1, NULL);

-- my agenda as a home tab, reminders on, the e-mail export's texts and session links.
INSERT INTO navigation_tab (nav, sort_order) VALUES ('/favorites', 8);
UPDATE settings SET value = 'true' WHERE key = 'CONFIG_enable_reminders';
INSERT INTO settings (key, value) VALUES
    ('SEMANTICS_export_email_sections_title', 'My'),
    ('SEMANTICS_export_email_sections_notes_title', 'My notes:'),
    ('SEMANTICS_detail_event_share_website_link', 'https://meeting.example/sessions/{:original_serial:}');
-- the profile screen and the attendee-list placeholder as home tabs; the badge scanner's title
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/my_profile', 'My Profile', 'My Profile', NULL, 1, NULL),
    ('/login_placeholder', 'Attendees', 'Attendees', NULL, 1, NULL),
    ('/badge_scanner', 'Link my badge', 'Badge scanner', NULL, 1, NULL);
INSERT INTO navigation_tab (nav, sort_order) VALUES
    ('/my_profile', 2),
    ('/login_placeholder', 3);
-- feedback forms. The questions of the sets (type: NUMBER, DESCRIPTION, YESNO, SLIDER,
-- SINGLE, MULTI, EVENT_TYPE_LINK, BUTTON or DROPDOWN; options: the choices as a JSON array; a
-- child question names its parent in parent_ref and shows while the parent's answer holds
-- parent_answer, or any answer when that is NULL). Set 1 is session 2's form (its data extension
-- "feedback" above, shown by the FEEDBACK section of the event details), set 2 the app's own form
-- (/app_feedback?feedback_set_id=2 in the menu). event_event_type links sessions to index entries
-- (the EVENT_TYPE_LINK question rates those of the session).
CREATE TABLE feedback_question (
    serial        INTEGER PRIMARY KEY,
    question      TEXT NOT NULL,
    type          TEXT NOT NULL,
    required      INTEGER NOT NULL DEFAULT 0,
    parent_ref    INTEGER,
    parent_answer TEXT,
    options       TEXT
);
INSERT INTO feedback_question (serial, question, type, required, parent_ref, parent_answer, options) VALUES
    (1, 'How would you rate the session?', 'NUMBER', 1, NULL, NULL, NULL),
    (2, 'Would you recommend it?', 'YESNO', 0, NULL, NULL, NULL),
    (3, 'What did you like most?', 'SINGLE', 0, 2, '1', '["The speakers","The content","The room"]'),
    (4, 'Topics for next year', 'MULTI', 0, NULL, NULL, '["Imaging","Rehabilitation","Genetics"]'),
    (5, 'Minutes attended', 'SLIDER', 0, NULL, NULL, NULL),
    (6, 'Rate the exhibitors of the session', 'EVENT_TYPE_LINK', 0, NULL, NULL, NULL),
    (7, 'The pace was', 'BUTTON', 0, NULL, NULL, '["Too slow","Right","Too fast"]'),
    (8, 'Your role', 'DROPDOWN', 0, NULL, NULL, '["Clinician","Researcher","Student"]'),
    (9, 'Comments', 'DESCRIPTION', 0, NULL, NULL, NULL),
    (10, 'How do you like the app?', 'NUMBER', 1, NULL, NULL, NULL),
    (11, 'What should we improve?', 'DESCRIPTION', 0, NULL, NULL, NULL);
INSERT INTO feedback_set (serial, set_id, feedback_question_ref) VALUES
    (3, 1, 3), (4, 1, 4), (5, 1, 5), (6, 1, 6), (7, 1, 7), (8, 1, 8), (9, 1, 9),
    (10, 2, 10), (11, 2, 11);
CREATE TABLE event_event_type (
    event_ref      INTEGER NOT NULL REFERENCES event (serial),
    event_type_ref INTEGER NOT NULL REFERENCES event_type (serial)
);
INSERT INTO event_event_type (event_ref, event_type_ref) VALUES (2, 1), (2, 2);
INSERT INTO details_display (serial, details_display_type, details_display_tab_ref, style, title, options, sort_order) VALUES
    (17, 'event', 1, 'FEEDBACK', 'Your feedback', '{"submitted_confirmation_text":"Thank you, your feedback was sent."}', 5);
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/app_feedback', 'App feedback', 'App Feedback', NULL, 1, NULL);
UPDATE settings SET value = json_insert(value, '$[#]', json('{"title":"App feedback","nav":"/app_feedback?feedback_set_id=2"}'))
    WHERE key = 'CONFIG_custom_menu_items';
-- event, schedule and attendee lists, banners.
-- Sub-events (talks of a session) name their session in parent_ref; lists show top-level events
-- unless they ask for sub-events or for the bottom level (events without sub-events).
INSERT INTO event (serial, original_serial, name, subtitle, time_start, time_stop, venue_ref, event_category_ref,
                   top_filter_ref, sort_order, parent_ref) VALUES
    (6, 'S-1006', 'Thrombectomy Update', NULL, '2030-04-27 15:00:00', '2030-04-27 15:30:00', 2, 2, 1, 1, 2),
    (7, 'S-1007', 'Imaging After Stroke', NULL, '2030-04-27 15:30:00', '2030-04-27 16:00:00', 2, 2, 1, 2, 2),
    (8, 'S-1008', 'Migraine Research Forum', 'Scientific session', '2030-04-28 13:00:00', '2030-04-28 14:30:00', 2, 2, 1, 4, NULL),
    (9, 'S-1009', 'Closing Plenary', NULL, '2030-04-29 20:00:00', '2030-04-29 21:00:00', 1, 1, 1, 5, NULL);

-- Categories of attendees (AttendeeCategory), each in a top filter; an attendee is in one.
CREATE TABLE attendee_category (
    serial         INTEGER PRIMARY KEY,
    name           TEXT NOT NULL,
    top_filter_ref INTEGER REFERENCES top_filter (serial),
    sort_order     INTEGER NOT NULL DEFAULT 0
);
INSERT INTO attendee_category (serial, name, top_filter_ref, sort_order) VALUES
    (1, 'Speakers', 1, 1),
    (2, 'Exhibitors', 2, 2),
    (3, 'Press', 1, 3);
ALTER TABLE attendee ADD COLUMN attendee_category_ref INTEGER REFERENCES attendee_category (serial);
UPDATE attendee SET attendee_category_ref = 1;
INSERT INTO attendee (serial, original_serial, name, first_name, last_name, subtitle, company, attendee_category_ref) VALUES
    (3, 'A-503', 'Lena Ortiz', 'Lena', 'Ortiz', 'Sales Director', 'Neuro Devices Inc.', 2),
    (4, 'A-504', 'Tom Becker', 'Tom', 'Becker', 'Editor', 'Brain Health Press', 2);

-- Banner ads (AdOld): the banners of a screen (page: its nav path), in sort_order; a click opens
-- the link.
CREATE TABLE banner (
    serial      INTEGER PRIMARY KEY,
    page        TEXT NOT NULL,
    name        TEXT,
    picture_url TEXT,
    link        TEXT,
    sort_order  INTEGER NOT NULL DEFAULT 0
);
INSERT INTO banner (serial, page, name, link, sort_order) VALUES
    (1, '/events', 'Neuro Devices Inc. - Booth 112', 'aan://events?topFilter=2', 1),
    (2, '/events', 'Brain Health Press - Booth 208', 'aan://attendees?category=2', 2);

INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/events', 'Sessions', 'Sessions', NULL, 1, NULL),
    ('/attendees', 'Attendees', 'Attendees', NULL, 1, NULL);
INSERT INTO navigation_tab (nav, sort_order) VALUES
    ('/schedule', 2),
    ('/events', 3),
    ('/attendees', 4);
INSERT INTO settings (key, value) VALUES
    ('CONFIG_favorites_attendees_deep_link', 'aan://favorites');
-- the game, in the menu; its screens' titles, intro page and rules.
UPDATE settings SET value = json_insert(value, '$[#]', json('{"title":"Game","nav":"/game"}'))
WHERE key = 'CONFIG_custom_menu_items';
INSERT INTO settings (key, value) VALUES
    ('SEMANTICS_game_intro_instructions', '{"instructions":[{"text":"Find the codes hidden around the meeting."},"not a row",{"icon_url":"","text":"Each code counts once: climb the leaderboard."}],"login_button":"Log in to play"}'),
    ('SEMANTICS_game_rules', 'Every code and challenge counts once per attendee. <b>Points</b> decide the rank.');
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/game', 'Game', 'Game', NULL, 1, NULL),
    ('/leaderboard', 'Leaderboard', 'Game - Leaderboard', NULL, 1, NULL),
    ('/game_rules', 'Rules', 'Game - Rules', NULL, 1, NULL);

-- the leads list, from the menu, with its export-all button
UPDATE settings SET value = json_insert(value, '$[#]', json('{"title":"My leads","nav":"/leads"}'))
    WHERE key = 'CONFIG_custom_menu_items';
INSERT INTO settings (key, value) VALUES ('CONFIG_leads_show_export_leads_toolbar_button', 'true');
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/leads', 'My leads', 'Leads', NULL, 1, NULL);

-- matchmaking and editing my tags: matches on, a menu item to the matches, the titles of
-- the matches and tags screens, more tags to pick from.
INSERT INTO settings (key, value) VALUES ('CONFIG_matches_enabled', 'true');
UPDATE settings SET value = json_insert(value, '$[#]', json('{"title":"Matches","nav":"/matches"}'))
    WHERE key = 'CONFIG_custom_menu_items';
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/matches', 'Matches', 'Matches', NULL, 1, NULL),
    ('/tags_selection', 'My tags', 'Edit Tags', NULL, 1, NULL);
INSERT INTO tag (serial, name) VALUES
    (5, 'Rehabilitation'),
    (6, 'Nursing');
INSERT INTO attendee_tag (serial, attendee_ref, tag_ref) VALUES
    (5, 3, 2),
    (6, 3, 6);

-- the sessions with live polls, from the menu; an event's live polls tab.
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/live_polls', 'Live polls', 'Live polls', NULL, 1, NULL);
UPDATE settings SET value = json_insert(value, '$[#]', json('{"title":"Live polls","nav":"/live_polls"}'))
    WHERE key = 'CONFIG_custom_menu_items';
INSERT INTO details_display_tab (details_display_type, name, sort_order) VALUES ('event', 'Live polls', 3);
INSERT INTO details_display (details_display_type, details_display_tab_ref, style, sort_order)
    SELECT 'event', MAX(serial), 'SESSION_LIVE_POLLS', 5 FROM details_display_tab;
-- A poster's page as an event's: its header, its time, place and description, and its live polls tab.
INSERT INTO details_display_tab (details_display_type, name, sort_order) VALUES ('poster', 'About', 1);
INSERT INTO details_display (details_display_type, details_display_tab_ref, style, title, sort_order) VALUES
    ('poster', NULL, 'HEADER', NULL, 1),
    ('poster', (SELECT MAX(serial) FROM details_display_tab), 'TIME_PLACE', 'When and where', 2),
    ('poster', (SELECT MAX(serial) FROM details_display_tab), 'DESCRIPTION', 'About', 3);
INSERT INTO details_display_tab (details_display_type, name, sort_order) VALUES ('poster', 'Live polls', 2);
INSERT INTO details_display (details_display_type, details_display_tab_ref, style, sort_order)
    SELECT 'poster', MAX(serial), 'SESSION_LIVE_POLLS', 4 FROM details_display_tab;
-- beacons (the places their visits name) and what each does; "around me" in the menu.
-- An action fires once, at its visit type (ON_ARRIVAL, ON_DWELL_TIME after min_dwell_time_sec,
-- ON_DEPARTURE), within time_start..time_stop (UTC, open when NULL). in_range: its linked venue
-- counts as around the user; track_footfall: dwells record the link's lat, lon and level. The
-- link's alert_* parameters give the alert's buttons (alert_ok, alert_ok_url, alert_cancel,
-- alert_cancel_url), the screen a tap opens (alert_nav) and whether it may notify (alert_background).
CREATE TABLE beacon (
    serial     INTEGER PRIMARY KEY,
    identifier TEXT NOT NULL UNIQUE,
    name       TEXT
);
CREATE TABLE beacon_action (
    serial             INTEGER PRIMARY KEY,
    beacon_ref         INTEGER NOT NULL REFERENCES beacon (serial),
    action_id          TEXT NOT NULL,
    action_when        TEXT NOT NULL,
    min_dwell_time_sec INTEGER NOT NULL DEFAULT 0,
    time_start         TEXT,
    time_stop          TEXT,
    in_range           INTEGER NOT NULL DEFAULT 0,
    track_footfall     INTEGER NOT NULL DEFAULT 0,
    smart_message      INTEGER NOT NULL DEFAULT 0,
    deeplink_url       TEXT,
    message            TEXT,
    fallback_message   TEXT
);
INSERT INTO beacon (serial, identifier, name) VALUES
    (1, 'GMB-HALLA', 'Hall A doors'),
    (2, 'GMB-R204', 'Room 204 door'),
    (3, 'GMB-EXPO', 'Exhibit Hall exit');
INSERT INTO beacon_action (serial, beacon_ref, action_id, action_when, min_dwell_time_sec, time_start, time_stop,
                           in_range, track_footfall, deeplink_url, message, fallback_message) VALUES
    (1, 1, 'lounge', 'ON_ARRIVAL', 0, NULL, NULL, 1, 0,
     'aan://details?type=venue&serial=1&alert_ok=Open&alert_cancel=Later&alert_background=1',
     'Welcome to {:name:}!', '{:name:} and {:beacon_active_count:} more rooms are around you.'),
    (2, 1, 'plenary-live', 'ON_DWELL_TIME', 60, NULL, NULL, 0, 1,
     'aan://details?type=event&serial=1&lat=41.8847&lon=-87.6167&level=1&alert_ok=Join&alert_background=1',
     '{:session_live_user_count:} people follow {:name:} live.', NULL),
    (3, 2, 'room-204', 'ON_ARRIVAL', 0, NULL, NULL, 1, 0,
     'aan://details?type=venue&serial=2&alert_ok=Open&alert_background=1',
     'You are at {:name:}.', '{:name:} and {:beacon_active_count:} more rooms are around you.'),
    (4, 3, 'expo-bye', 'ON_DEPARTURE', 0, NULL, NULL, 0, 0,
     'aan://details?type=venue&serial=3&alert_ok=Sessions&alert_ok_url=aan%3A%2F%2Fevents&alert_cancel=Schedule&alert_cancel_url=aan%3A%2F%2Fschedule&alert_nav=aan%3A%2F%2Fdetails%3Ftype%3Dvenue%26serial%3D3&alert_background=1',
     'Thanks for visiting {:name:}.', NULL),
    (5, 3, 'expo-2017', 'ON_ARRIVAL', 0, '2017-04-22 00:00:00', '2017-04-26 00:00:00', 0, 0,
     'aan://details?type=venue&serial=3', 'Last year''s welcome.', NULL),
    (6, 2, 'workshop-live', 'ON_DWELL_TIME', 30, NULL, NULL, 0, 0,
     'aan://details?type=event&serial=3', '{:session_live_user_count:} people follow {:name:} live.', NULL);
UPDATE settings SET value = json_insert(value, '$[#]', json('{"title":"Around me","nav":"/around_me"}'))
WHERE key = 'CONFIG_custom_menu_items';
INSERT INTO screen (path, title, analytics, unique_params, analytics_enabled, uri_params) VALUES
    ('/around_me', 'Around me', 'Around me', NULL, 1, NULL);

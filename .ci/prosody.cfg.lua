-- Prosody config for the app's XMPP chat in tests and local runs: loopback only, no s2s, no TLS,
-- plain auth and in-band registration (the server stand-in registers each user's chat account). One-to-one messages
-- are archived (mod_mam) in SQLite (Debian's lua-dbi-sqlite3); the server stand-in answers chat/history.json from them.
-- Started by .ci/prosody-start; all files live under /tmp/ralberex-prosody.
run_as_root = true
pidfile = "/tmp/ralberex-prosody/prosody.pid"
data_path = "/tmp/ralberex-prosody/data"
log = { info = "/tmp/ralberex-prosody/prosody.log" }
certificates = "/tmp/ralberex-prosody/certs"

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "mam" }
modules_disabled = { "s2s"; "s2s_auth_certs" }

authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true

storage = { archive = "sql" }
sql = { driver = "SQLite3", database = "archive.sqlite" }
archive_expires_after = "never"

VirtualHost "localhost"

Component "conference.localhost" "muc"
	muc_room_locking = false

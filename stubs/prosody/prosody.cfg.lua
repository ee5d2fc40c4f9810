-- XMPP server config for Debian prosody on loopback (the app's chat/notice server); start.sh replaces PROSODY_DIR with a writable folder
run_as_root = true
daemonize = false
pidfile = "PROSODY_DIR/prosody.pid"
data_path = "PROSODY_DIR/data"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "ping"; "offline" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
log = { info = "PROSODY_DIR/prosody.log" }
VirtualHost "localhost"

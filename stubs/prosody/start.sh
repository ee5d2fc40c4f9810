#!/usr/bin/env bash
# Starts Debian's prosody on 127.0.0.1:5222 with stubs/prosody/prosody.cfg.lua in a fresh folder, and waits for its port.
# When 127.0.0.1:5222 already answers, it starts none.
set -eu
if (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody already answers on 127.0.0.1:5222"; exit 0; fi
dir=$(mktemp -d /tmp/prosody.XXXXXX)
mkdir -p "$dir/data"
sed "s|PROSODY_DIR|$dir|g" "$(dirname "$0")/prosody.cfg.lua" > "$dir/prosody.cfg.lua"
nohup prosody --config "$dir/prosody.cfg.lua" > "$dir/out.log" 2>&1 &
for i in $(seq 60); do
	if (echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "prosody up ($dir)"; exit 0; fi
	sleep 1
done
cat "$dir/out.log" "$dir/prosody.log" 2>/dev/null; echo "prosody did not start" >&2; exit 1

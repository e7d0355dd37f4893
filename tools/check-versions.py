#!/usr/bin/env python3
"""Gradle picks the highest requested version of a library, Maven the nearest one.
Run:  mvn -B -q dependency:tree -Dverbose -DoutputFile=target/tree.txt && python3 tools/check-versions.py target/tree.txt
Prints every groupId:artifactId whose selected version is lower than the highest version any
library in the tree asks for: pin those in <dependencyManagement> and run it again until it prints nothing.
(Only requests of selected nodes are seen, hence the re-run.)"""
import re, sys
from collections import defaultdict

def key(v):
    return [(1, int(p), '') if p.isdigit() else (0, 0, p) for p in re.split(r'[.-]', v)]

requested, selected = defaultdict(set), {}
pat = re.compile(r'([\w.\-]+):([\w.\-]+):(aar|jar|pom):(?:[\w.\-]+:)?([\w.\-\[\]]+):(compile|runtime|test|provided|system)')
for line in open(sys.argv[1]):
    m = pat.search(line)
    if not m:
        continue
    g, a, t, v, s = m.groups()
    v = v.strip('[]')
    ga = f'{g}:{a}'
    requested[ga].add(v)
    c = re.search(r'omitted for conflict with ([\w.\-]+)', line)
    if c:
        selected[ga] = c.group(1)
    elif '(' not in line.split(ga)[0][-3:]:
        selected.setdefault(ga, v)
IGNORE = {'com.google.guava:listenablefuture'}  # 1.0 (androidx) vs guava's empty 9999.0 marker: either is fine
bad = 0
for ga, vs in sorted(requested.items()):
    hi = max(vs, key=key)
    sel = selected.get(ga, hi)
    if ga not in IGNORE and key(sel) < key(hi):
        bad += 1
        print(f'{ga}: selected {sel}, highest requested {hi}')
sys.exit(1 if bad else 0)

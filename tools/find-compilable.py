#!/usr/bin/env python3
"""Developer aid: compiles, moves every first-commit source file that has an error onto
tools/excluded-sources.txt, and repeats until the rest compiles. Run from the project's root.
With --retry, first takes every listed file back in (to see what compiles now)."""
import os, re, subprocess, sys

LIST = 'tools/excluded-sources.txt'


def read():
    if not os.path.exists(LIST):
        return [], set()
    lines = open(LIST).read().splitlines()
    return lines, {l.split('#')[0].strip() for l in lines} - {''}


def write(header, files):
    open(LIST, 'w').write('\n'.join(header + sorted(files)) + '\n')


lines, excluded = read()
header = [l for l in lines if l.startswith('#') or not l.strip()][:20]
if '--retry' in sys.argv:
    excluded = set()
    write(header, excluded)
for round_ in range(60):
    subprocess.run(['python3', 'tools/prep.py'], check=True, stdout=subprocess.DEVNULL)
    r = subprocess.run(['mvn', '-q', '-B', '-o', 'compile'], stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    open('target/compile.log', 'w').write(r.stdout)
    if r.returncode == 0:
        print(f'round {round_}: compiles; {len(excluded)} files excluded')
        break
    bad = set()
    for m in re.finditer(r'(?:target/prep/src|src/main/java)/([^\s:\[]+\.(?:kt|java))', r.stdout):
        bad.add('src/main/java/' + m.group(1))
    other = [l for l in r.stdout.splitlines() if ('stubs/' in l or 'prep/r/' in l) and 'ERROR' in l]
    if other:
        print('\n'.join(other[:20]))
    bad -= excluded
    if not bad:
        print(r.stdout[-4000:])
        sys.exit('errors outside the first commit\'s files: see target/compile.log')
    excluded |= bad
    print(f'round {round_}: {len(bad)} more files excluded ({len(excluded)} in all)', flush=True)
    write(header, excluded)

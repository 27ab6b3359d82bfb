#!/usr/bin/perl
# gen-lib-r.pl <app R.txt> <library R.txt> <library package> <gen dir>
# Writes <gen dir>/<package path>/R.java with only the library's own symbols (names from its R.txt)
# and the final ids from the app's R.txt (as AGP does for non-namespaced libraries).
use strict; use warnings; use File::Path qw(make_path);
my ($app, $lib, $pkg, $gen) = @ARGV;
my %val;
open(my $a, '<', $app) or die "$app: $!";
while (<$a>) { $val{"$2 $3"} = [$1, $4] if /^(int(?:\[\])?) (\w+) (\w+) (.*?)\s*$/; }
close $a;
my %cls;
open(my $l, '<', $lib) or die "$lib: $!";
while (<$l>) {
  next unless /^(int(?:\[\])?) (\w+) (\w+) /;
  my ($t, $n) = ($2, $3);
  my $e = $val{"$t $n"} or next;
  push @{$cls{$t}}, "    public static final $e->[0] $n = $e->[1];\n";
}
close $l;
(my $dir = "$gen/$pkg") =~ s{\.}{/}g; make_path($dir);
open(my $o, '>', "$dir/R.java") or die;
print $o "package $pkg;\n\npublic final class R {\n";
for my $t (sort keys %cls) { print $o "  public static final class $t {\n", @{$cls{$t}}, "  }\n"; }
print $o "}\n";
close $o;

# Lean library R class (what AGP does): the symbols a library lists in its own R.txt, with the
# final ids aapt assigned in the app's R.txt.   awk -v pkg=P -f rtxt2java.awk APP_R.txt LIB_R.txt
FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
{
  k = $2 " " $3
  if (k in done) next
  done[k] = 1
  if (!(k in val)) { printf("android-res: %s: R.%s.%s not in app R.txt, skipped\n", pkg, $2, $3) > "/dev/stderr"; next }
  if (!($2 in body)) types[++nt] = $2
  body[$2] = body[$2] "    public static final " $1 " " $3 " = " val[k] ";\n"
}
END {
  print "package " pkg ";\n\npublic final class R {\n  private R() {}"
  for (i = 1; i <= nt; i++) { print "  public static final class " types[i] " {"; printf "%s", body[types[i]]; print "  }" }
  print "}"
}

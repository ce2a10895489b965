#!/bin/sh
# Stand-in for the console script /opt/esshmc/bin/rsCdaGetHmcVrmf.sh, which prints the console's
# code level (version.release.modification.fix) that NIDomainServiceAgent.getManagementLevel reads.
# It prints the lines of its data file rsCdaGetHmcVrmf.txt, in its own directory, that are not
# comments (#). Install both files into /opt/esshmc/bin (see README).
grep -v '^#' "$(dirname "$0")/rsCdaGetHmcVrmf.txt"
